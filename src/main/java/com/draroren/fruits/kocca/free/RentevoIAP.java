package com.draroren.fruits.kocca.free;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class RentevoIAP extends AsyncTask<String, String, String>
{
	// 정보용 필드
	private String phone_number;
	private String uuid;
	private String phone_model;
	private int gid;
	// 항목용 필드
	private String item_name;
	private int item_price;
	private String item_paycode;
	// CP용 기본 필드
	private byte sale_code;
	private String app_id;
	private byte company_code;
	
	// Command 전용. 
    private static final int PG_CS_BUY_ITEM_REG_V2 = 0x0210;
    private static final int PG_SC_BUY_ITEM_REG_V2 = 0x0211;
    
    // 접속할 서버 주소와 포트
    private String ServerIP = System.getProperty("fruits.iap.host", "203.0.113.79");   
    private int ServerPort = Integer.getInteger("fruits.iap.port", 17081);

	// Socket 과 스트림
	private Socket socketConnection = null;
	private DataInputStream dataInputStream = null;
	private DataOutputStream dataOutputStream = null;
	
	private GVOutputPacket outputPacket = null;
	private GVInputPacket inputPacket = null;
	
	private static byte[] buffer;
	
	// 전송 결과값
	private int ack_value;
	
	// 생성시 사용될 Context 변수입니다.
	// 핸드폰의 번호와 전화 모델등은 Context 를 이용해서 얻어 냅니다.
	private Context mContext;
	private Handler mHandler;
	
	int errorCode;
	
	public RentevoIAP(Context _context, Handler _Handler, String _item_name, int _item_price, String _item_paycode)
	{
		// Context를 이용해서 값들을 얻고 복사해 둡니다.
		mContext = _context;
		mHandler = _Handler;
		
		// GvUtils를 이용해서 정보를 얻어 냅니다.
		phone_number = GvUtils.getPhoneNumber(_context);
		uuid = GvUtils.getAndroidID(_context);	
		phone_model = GvUtils.getPhoneModel();
		
		// GvProfile 에서 정보를 얻습니다.
		gid = Integer.parseInt(GvProfileData.getGid());
		
		// 전달되어진 변수들에게 값들을 설정합니다.
		item_name = _item_name;
		item_price = _item_price;
		item_paycode = _item_paycode;
		
		// CP에서 사용되는 기본적인 정보들입니다.
		sale_code = MainActivity.SALE_CODE_ANDROID_FREE;
		app_id = "YOUR_APP_ID";
		company_code = GvProfileData.getCompany();		
	}	
	
	
	@Override
	protected String doInBackground( String ... arg0 )  
	{
		System.out.println("=========================");
		System.out.println("|Start doInBackground() ");
		System.out.println("=========================");		
		
		int netType = isNetAvailable();
    	
    	if( netType >= 0 )
    	{
    		if( openTCPConnection() )
    		{
    			sendPacket();
    		}
    		
    		// 에러가 나더라도 stream 과 socket은 NULL 로 만드는 작업을 해줍니다.
    		closeTCPConnection();
    	}
    	else
		{
			errorCode = ERROR_NET_NOT_AVAILABLE;
			showNetError1();
		}

		System.out.println("=========================");
		System.out.println("|End doInBackground() ");
		System.out.println("=========================");
		
		return null;
	}

	@Override
    protected void onPostExecute( String result )
	{
		System.out.println("[RentevoIAP.java][DEBUG] onPostExecute ###################"); 

		System.out.println("ack_value " + ack_value);
		if( ack_value == ACK_OK )
		{
			mHandler.sendEmptyMessage( MainActivity.CS_ETYPE_RENTEVO_LOG );
		}
		else
		{
			Message msg = mHandler.obtainMessage();
			msg.what = MainActivity.CS_ETYPE_RENTEVO_LOG_ERROR;
			
			msg.obj = "로그 기록을 못함";
			mHandler.sendMessage(msg);
		}
	}
	
	
	// Socket 생성
	public boolean openTCPConnection()
	{
		boolean result = true;
		
		if( socketConnection == null )
		{
			try
			{
				System.out.println("=========================");
				System.out.println("|openTCPConnection ");
				System.out.println("|ServerIP = " + ServerIP);
				System.out.println("|ServerPort = " + ServerPort);
				InetAddress serverAddr = InetAddress.getByName( ServerIP );
				socketConnection = new Socket( serverAddr, ServerPort);
				socketConnection.setSoTimeout(50000);		// timeout 50초 
			
				if( socketConnection != null )
				{
					System.out.println("|openTCPConnection Connected");
					return true;
				}
			}
			catch (SocketTimeoutException e)
			{
				e.printStackTrace();
				closeTCPConnection();
				errorCode = ERROR_NET_TIMEOUT;
				showNetError1();
				return false;
			}
			catch( Exception e )
			{
				e.printStackTrace();
				closeTCPConnection();
				errorCode = ERROR_NET;
				showNetError1();
				return false;
			}
			
			System.out.println("=========================");
			result = false;
		}
		
		return result;
	}		

	// 네트워크 처리를 하기 전에 네트워크 연결 여부를 확인하는 함수입니다.
	// 네트워크 검사를 하기위해서 ACCESS_NETWORK_STATE 권한을 가지고 있어야 합니다.
    private int isNetAvailable()
    {
    	boolean _reachable = false;
    
    	// 네트워크에 연결되어 있는지 Context 객체를 이용해서 검사합니다.
    	ConnectivityManager conn_manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	
		// 네트워크 정보를 얻어 냅니다.
		// TYPE_MOBILE : 3G 및 2G 망 - TYPE_MOBILE_SUPL : A-GPS 
		// TYPE_WIFI : WiFi - TYPE_WIMAX : WiMAX
		// TYPE_BLUETOOTH : 블루투스 - TYPE_DUMMY : 테스트용 더미 타입
		// TYPE_ETHERNET : Ethernet - TYPE_MOBILE_MMS : MMS 전용 APN
		// TYPE_MOBILE_DUN : 테더링 - TYPE_MOBILE_HIPRI : HIPRI APN
		NetworkInfo network_info = conn_manager.getActiveNetworkInfo();
	
		if( (network_info != null) && (network_info.isConnected()) )
		{
			_reachable = true;			
		}
		
		System.out.println("=========================");	
		System.out.println("|isNetAvailable ");	
		System.out.println("|network_info.getType() = " + ( (network_info != null) ? network_info.getType() : -1 ) );
		System.out.println("=========================");
		
	    return ( _reachable ) ? network_info.getType() : -1;
    }
	
    public boolean sendPacket()
    {  	
    	boolean result = false;
    	
    	try
    	{
		    // CS_BuyItem_Reg
    		if( outputPacket == null )
    			outputPacket = new GVOutputPacket();
    		       
    		outputPacket.initCommand( PG_CS_BUY_ITEM_REG_V2 );
    		outputPacket.writeString( phone_number, SIZE_OF_PHONE_NUMBER );
    		outputPacket.writeString( uuid, SIZE_OF_UUID );
    		outputPacket.writeString( phone_model, SIZE_OF_PHONE_MODEL );
    		outputPacket.writeInt( gid );
    		outputPacket.writeString( item_name, SIZE_OF_ITEM_NAME );
    		outputPacket.writeInt( item_price );
    		outputPacket.writeString( item_paycode, SIZE_OF_PAYCODE );
    		outputPacket.writeByte( sale_code );
    		outputPacket.writeString( app_id, SIZE_OF_APP_ID );
    		outputPacket.writeByte( company_code );
    		outputPacket.printPacket();
    		
    		flush();       		
    		
    		// 스트림을 생성합니다.
	    	if( dataInputStream ==null )
	    	{	    		
	    		dataInputStream = new DataInputStream( socketConnection.getInputStream() );
			}    			       		
		    
		    // 패킷 처리를 실행시킵니다.
		    readPacket();    		
    	}
    	catch( Exception e )
    	{
    		e.printStackTrace();
    		
    		// 접속에 실패를 했다는 에러를 보여줍니다.
			errorCode = ERROR_NET;
			showNetError1();
    		result = false;
    	}
    	
    	return result;
    }  

    public void flush()
    {
    	try
    	{    		
    		buffer = outputPacket.toByteArray();
    		outputPacket.reset();

    		// 앞 2바이트에 전체 길이를 붙여 전송합니다.
    		int totalLength = buffer.length + 2;
    		byte[] outData = new byte[totalLength];

    		outData[0] = (byte) ( (totalLength >>> 0) & 0xFF );
    		outData[1] = (byte) ( (totalLength >>> 8) & 0xFF );
    		System.arraycopy( buffer, 0, outData, 2, buffer.length );
    		
    		if( dataOutputStream == null )
    		{    			
    			dataOutputStream = new DataOutputStream( socketConnection.getOutputStream() );
    		}
    		
    		dataOutputStream.write( outData, 0, totalLength );
    		dataOutputStream.flush();
    		buffer=null;
    	}
    	catch( Exception e ){
    	}
    }    
    
    /**
     * Datainputstream으로부터 읽는다.<br>
     */
    private boolean readPacket()
    {
    	boolean val = false;    	
    	try
    	{
			while( dataInputStream == null )
			{
				Thread.sleep( 200 );
			}
    		
    		int len = 0;
			byte[] tmpBuf = new byte[1024];
    		
			final int HEADER_LENGTH = 2;
    		
			len += HEADER_LENGTH;
			dataInputStream.read( tmpBuf, 0, HEADER_LENGTH );
			
			int len1 = tmpBuf[0];
			int len2 = tmpBuf[1];
			len = ((len1 & 0xFF) << 0) | ((len2 & 0xFF) << 8);
			
    		byte[] receiveData = new byte[len - HEADER_LENGTH];

			for( int i = 0; i < receiveData.length; i++){
				receiveData[i] = 0;
			}
			dataInputStream.read( receiveData, 0, len - HEADER_LENGTH);    		
    		
    		inputPacket = new GVInputPacket( receiveData );
    		int command = inputPacket.readShort( POS_COMMAND );
    		
    		System.out.println("=========================");
    		System.out.println("|readPacket() ");
    		System.out.println("|command = " + command );
    		System.out.println("=========================");     		
    		
    		switch( command )
    		{
    		case PG_SC_BUY_ITEM_REG_V2:
    		{
        		ack_value = inputPacket.readByte( POS_DATA );
    		}
    		break;
    		
    		}
    	}
    	catch( Exception e )
    	{
    		e.printStackTrace();
    		
    		System.out.println("readPacket() : Exception " + e);
    		
    		// 접속에 실패를 했다는 에러를 보여줍니다.
			errorCode = ERROR_NET;
			showNetError1();
    	}
    	
    	return val;
    }    
    
	// 소켓을 해제 합니다.
	public boolean closeTCPConnection(){
    	boolean ret = false;
    	try{
			if(dataOutputStream != null){
				dataOutputStream.close();
				dataOutputStream = null;
			}
			if(dataInputStream != null){
				dataInputStream.close();
				dataInputStream = null;
			}
			if(socketConnection != null){
				socketConnection.close();
				socketConnection = null;
			}
			if(outputPacket != null){
				outputPacket = null;
			}
			if(inputPacket != null){
				inputPacket = null;
			}
			ret = true;
    	}catch(Exception e){
    		e.printStackTrace(); 
    		dataOutputStream = null;
    		dataInputStream = null;
    		socketConnection = null;
    		
    		// 접속에 실패를 했다는 에러를 보여줍니다.
			errorCode = ERROR_NET;
			showNetError1();			
    	}
    	
    	return ret;
    }	

	// 네트워크 에러 문구를 표시합니다.
	public void showNetError1(){
		String szTemp = null;
		switch( errorCode ){
		case ERROR_NET :
			szTemp = "네트워크 에러.\n네트워크 연결 상태 확인 후 다시 실행하여 주세요";
			break;			
		case ERROR_NET_TIMEOUT :
			szTemp = "네트워크 연결에 실패 하였습니다.\n네트워크 연결 상태 확인 후 다시 실행하여 주세요";
			break;		
			
		case ERROR_NET_NOT_AVAILABLE :
			szTemp = "네트워크 상태가 원활하지 않습니다.\nWIFI 또는 3G 허용 여부 확인바랍니다.\n네트워크 접속 가능 상태에서 좀더 원활한 게임 진행이 가능합니다.";			
			break;			

		case ACK_DB_ERROR :
			szTemp = "인증 데이터 에러가 발생하였습니다.\n다음에 다시 시도하세요.";
			break;

		case ACK_ERROR :
			szTemp = "인증 에러가 발생하였습니다.\n다음에 다시 시도하세요.";
			break;

		default :
			break;
		}
		
		Message msg = mHandler.obtainMessage();
		msg.what = MainActivity.CS_ETYPE_RENTEVO_LOG_ERROR;
		msg.obj = szTemp;
		mHandler.sendMessage(msg);
	}
    
	// Protocol 통신용 상수 값들
    private static final int ACK_OK = 1;
    private static final int ACK_ERROR = -1;
    private static final int ACK_DB_ERROR = -2;
    private static final int ACK_NO_DATA = -3;
    private static final int ACK_INVALID_DATA = -4;
    private static final int ACK_EXCEED_DATA = -5;

    private static final int ERROR_NET = -9999;
    private static final int ERROR_NET_TIMEOUT = -999;
    private static final int ERROR_NET_NOT_AVAILABLE = -99;
    
    
    // String 이 아닌 필드들의 크기
    private static final int SIZE_OF_COMPANY_CODE = 1;
    private static final int SIZE_OF_GID = 4;
    private static final int SIZE_OF_SALE_CODE = 1;
    private static final int SIZE_OF_ITEM_PRICE = 4;
	 
    // 전화번호, Unique ID, 전화기 모델명
    private static final int SIZE_OF_PHONE_NUMBER = 64;
    private static final int SIZE_OF_UUID = 64;
    private static final int SIZE_OF_PHONE_MODEL = 20;
    
    // 앱 ID, 구매하는 항목 이름과 PAY_CODE
    private static final int SIZE_OF_APP_ID = 20;
    private static final int SIZE_OF_ITEM_NAME = 40;
    private static final int SIZE_OF_PAYCODE = 12;
	
	
    private static final int POS_COMMAND = 0;
    private static final int POS_DATA    = POS_COMMAND + 2;    

    class GVOutputPacket
    {
    	private ByteArrayOutputStream baos;    	
    	public GVOutputPacket()
    	{
    		baos = new ByteArrayOutputStream();
    	}    	
    	public void reset()
    	{
    		baos.reset();
    	}   
    	
    	public byte[] toByteArray(){
    		return baos.toByteArray();
    	}
    	
    	// Command 를 초기화 합니다.
    	public void initCommand(int command)
    	{
    		baos.reset();
    		baos.write( (byte) ( (command >>> 0) & 0xFF ) );
    		baos.write( (byte) ( (command >>> 8) & 0xFF ) );
    	}

    	// Write Boolean
    	public void writeBoolean( boolean v )
    	{
    		baos.write( ((byte) ( v ? 0x1 : 0x0 )) );            
    	}

    	// Write Byte
    	// v : 한 바이트를 표현하는 데이터
    	public void writeByte( byte v )
    	{
    		baos.write( v );
    	}

    	// Write Short
    	// v : 2 바이트를 표현하는 데이터
    	public void writeShort( short v )
    	{
    		baos.write( ( byte ) ( (v >>> 0) & 0xFF ) );
    		baos.write( ( byte ) ( (v >>> 8) & 0xFF ) );
    	}

    	// Write Integer
    	// v  : 4 바이트를 표현하는 데이터
    	public void writeInt( int v )
    	{
    		baos.write( ( byte ) ( (v >>> 0) & 0xFF ) );
    		baos.write( ( byte ) ( (v >>> 8) & 0xFF ) );
    		baos.write( ( byte ) ( (v >>> 16) & 0xFF ) );
    		baos.write( ( byte ) ( (v >>> 24) & 0xFF ) );
    	}

    	// Write Long
    	// v : 8 바이트를 표현하는 데이터  
    	public void writeLong( long v )
    	{
    		baos.write( ( byte ) ( (v >>> 0) & 0xFF ) );
    		baos.write( ( byte ) ( (v >>> 8) & 0xFF ) );
    		baos.write( ( byte ) ( (v >>> 16) & 0xFF ) );
    		baos.write( ( byte ) ( (v >>> 24) & 0xFF ) );
    		baos.write( ( byte ) ( (v >>> 32) & 0xFF ) );
    		baos.write( ( byte ) ( (v >>> 40) & 0xFF ) );
    		baos.write( ( byte ) ( (v >>> 48) & 0xFF ) );
    		baos.write( ( byte ) ( (v >>> 56) & 0xFF ) );
    	}        

    	// writeString
    	// str : 쓰고자하는 스트링 (앞에 4바이트 길이를 씁니다)
    	public void writeString( String str )
    	{
    		byte[] temp = str.getBytes();
    		writeInt( temp.length );

    		for( int i = 0; i < temp.length; i++ )
    			baos.write( temp[i] );
    	}

    	// Write String
    	// str : 쓰고자하는 스트링
    	// int  : 쓰고자 할 스트링 크기
    	public void writeString( String str, int len )
    	{
    		byte[] temp = str.getBytes();

    		for( int i = 0; i < len; i++ )
    		{
    			if( i < temp.length )
    			{
    				baos.write( temp[i] );
    			}
    			else
    			{
    				baos.write( ( byte ) 0  );
    			}
    		}
    	}

    	// writeString2
    	public void writeString2( String str, int len )
    	{		
    		byte[] temp = str.getBytes();
    		writeShort( (short)len );
    		for( int i = 0; i < temp.length; i++ )
    			baos.write( temp[i] );
    	}

    	// Write Data
    	// src : 쓰고자하는 데이터
    	public void writeData( byte[] src )
    	{
    		baos.write( src, 0, src.length );
    	}

    	// Write Data
    	// src : 배열 데이터
    	// off : 배열에서 시작 position
    	// len : 시작 position에서 얼만큼 쓸 것인가?
    	public void writeData( byte[] src, int off, int len )
    	{
    		baos.write( src, off, len );
    	}

    	// printPacket (출력 내용 없음)
    	public void printPacket()
    	{
    		byte[] data = baos.toByteArray();
    		for( int i = 0; i < data.length; i++ )
    		{
    		}
    	}
    }    
    
    // InputPacket. 
    // byte[]를 읽어서 값들을 가져다 주는 형태입니다.
    class GVInputPacket
    {    
    	public byte[] data;
    	public int curPosition = 0;

    	// GvInputPacket
    	// @param data  : InputStream에서 패킷만큼 읽어들인 데이터
    	public GVInputPacket(byte[] data)
    	{
    		this.data = data;
    	}

    	// nextBoolean 
    	// @return boolean : boolean type
    	public boolean nextBoolean()
    	{
    		return (data[curPosition++] == 0x1) ? true : false;
    	}

    	// nextByte 메소드
    	// @return int : byte type
    	public byte nextByte()
    	{
    		return data[curPosition++];
    	}

    	// nextShort	
    	// @return short : short type
    	public short nextShort()
    	{                
    		int b1 = data[curPosition++];
    		int b2 = data[curPosition++];
    		return (short) (((b1 & 0xFF) << 0) | ((b2 & 0xFF) << 8));
    	}

    	// nextInt
    	// @return int : int type
    	public int nextInt()
    	{
    		int b1 = data[curPosition++];
    		int b2 = data[curPosition++];
    		int b3 = data[curPosition++];
    		int b4 = data[curPosition++];
    		return (b1 & 0xFF) << 0 | (b2 & 0xFF) << 8 | (b3 & 0xFF) << 16
    		| (b4 & 0xFF) << 24;
    	}

    	// nextLong
    	// @return long : long type
    	public long nextLong()
    	{     
    		long v1 = nextInt();
    		long v2 = nextInt();
    		
    		return ((v2 & 0xFFFFFFFFl) << 32) | (v1 & 0xFFFFFFFFl); 
    	}

    	// nextString
    	// @return String : String type    	
    	public String nextString()
    	{
    		String ret = null;
    		int len = nextInt();
    		try
    		{
    			ret = new String( data, curPosition, len );
    		}
    		catch( Exception e ){}
    		curPosition += len;
    		return ret;
    	}

    	// nextString
    	// @param len : 문자열 크기
    	// @return String : String type
    	public String nextString( int len )
    	{
    		String ret = null;
    		try
    		{
    			ret = new String( data, curPosition, len );
    		}
    		catch( Exception e ){}
    		curPosition += len;
    		
    		return ret.trim();
    	}
    	
    	// nextData
    	// @param size 	: 복사하고자 하는 크기
    	// @return Byte	: byte array
    	public byte[] nextData( int size )
    	{
    		byte[] ret = new byte[size];
    		System.arraycopy( data, curPosition, ret, 0, size );
    		curPosition += size;
    		return ret;
    	}    	

        // readBoolean 
        // @param pos	: position
        // @return byte : boolean type
        public boolean readBoolean( int pos )
        {
            return (data[pos] == 0x1) ? true : false;
        }        
        
    	// readByte
    	// @param pos	: position
    	// @return int 	: byte type
    	public byte readByte( int pos )
    	{
    		return data[pos];
    	}        

        // readShort	
        // @param pos	: position
        // @return short : short type
        public short readShort( int pos )
        {               
            int b1 = data[pos];
            int b2 = data[pos + 1];
            return (short) (((b1 & 0xFF) << 0) | ((b2 & 0xFF) << 8));
        }   
        
        // readInt
        // @param pos	: position
        // @return int 	: int type
        public int readInt( int pos )
        {
        	int ch1 = data[pos++];
        	int ch2 = data[pos++];
        	int ch3 = data[pos++];
        	int ch4 = data[pos++];
        	
            return (ch1 & 0xFF) << 0 | (ch2 & 0xFF) << 8 | (ch3 & 0xFF) << 16 | (ch4 & 0xFF) << 24;
        }  

        // readBigInt
        // @param pos	: position
        // @return int 	: int type
        public int readBigInt( int pos )
        {
        	int ch4 = data[pos++];
        	int ch3 = data[pos++];
        	int ch2 = data[pos++];
        	int ch1 = data[pos++];        	
        	
            return (ch1 & 0xFF) << 0 | (ch2 & 0xFF) << 8 | (ch3 & 0xFF) << 16 | (ch4 & 0xFF) << 24;
        }         
    
        // readLong
        // @param pos	: position
        // @return long : long type
        public long readLong( int pos )
        {
        	long v1 = readInt( pos );
        	long v2 = readInt( pos + 4 );
        	
        	return (v1 & 0xFFFFFFFFl) | ( (v2 & 0xFFFFFFFFl) << 32 ); 
        }     
	    
	    // readString
	    // @param pos 	: position
	    // @param len 	: String length
    	public String readString( int pos, int len )
		{
			String ret = null;
			try
			{
				ret = new String( data, pos, len );
			}
			catch( Exception e ){}

			return ret.trim();
		}

    	// printPacket
    	public void printPacket()
    	{
    		for( int i = 0; i < data.length; i++ )
    		{
    		}
    	}
    }      
}
