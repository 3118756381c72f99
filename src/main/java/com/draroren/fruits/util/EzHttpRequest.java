/*
 * Wraps HttpURLConnection for the app's server traffic: building flat JSON request strings,
 * reading single values out of JSON replies, GET and POST calls, and multipart file uploads with
 * progress reports and a stop request. request() is the encrypted path: it encrypts a JSON string
 * with CipherUtil, form-encodes it as etzJsonData, posts it through the four-argument
 * getWebResponse and decrypts the reply with the same key. Every network method reads its reply
 * through readResponseBody. The upload methods share one static chunk buffer under synchronized,
 * while each instance keeps its own progress listener and stop flag, set through
 * setOnProgressListener and requestStopImageUpload before or during an upload.
 */
package com.draroren.fruits.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/*****************************************************************************/
/* データ*/
/*****************************************************************************/
/**
* <BR>[機  能] HTTPリクエストクラス
* <BR>[解  説] HTTP通信の制御
*/
public class EzHttpRequest {
	/**
	 * The same key is passed to CipherUtil.encryptToBase64 for the outgoing data and to
	 * decryptFromBase64 for the reply, so both sides of request() must agree on it.
	 */
	public static final String ENCRYPT_DECRYPT_KEY = "YOUR_16_BYTE_KEY";
	/**
	 * Only passed to setConnectTimeout, so it limits how long connecting may take, not how long
	 * reading the reply may take.
	 */
	public static final int CONNECTION_TIME_OUT = 5000; //HTTP通信のタイムアウト(5秒)
	
    //定数
	private static final String BOUNDARY = "*****";
	/**
	 * Multipart framing pieces: a part starts with "--" + BOUNDARY + CRLF, and the body ends with
	 * "--" + BOUNDARY + "--" + CRLF.
	 */
	private static final String TWOHYPENS = "--";
	private static final String LINEEND   = "\r\n";
	private static int BUFFERSIZE = 2048;
	/**
	 * Static, so it is shared by every instance; the upload loops lock on it so two uploads never
	 * fill it at once.
	 */
	private static byte[] mBuffer = new byte[BUFFERSIZE];
	
    /**
     * When null, the upload loops neither count bytes nor report progress.
     */
    private OnProgressListener mOnProgressListener = null;
    /**
     * Checked once per chunk during an upload and reset to false when honoured, so a later upload
     * is not cancelled by an old request.
     */
    private boolean mRequestedStopImageUpload = false;

    /*****************************************************************************/
    /* メソッド*/
    /*****************************************************************************/
	/**
	 * <BR>[機  能] リクエスト順番にJSONオブジェクトに設定し文字列に変換して返す
	 * <BR>[解  説] String型変数の配列にkey→value→key→value に指定の変数を入れる
	 * <BR>[備  考] keyがnullの組は読み飛ばす
	 * @param data KEY&VALUEの値を入れたString型変数の配列
	 * @return JSON文字列（失敗時は例外の文字列）
	 */
	public String createRequestData(String[] data){
		String jsonString = null;
		
		// JSONオブジェクトにデータを設定
		JSONStringer js = new JSONStringer();

		try{
			js.object();

			// Reads the array in pairs, key then value; for example {"a","1",null,"x","b","2"}
			// yields {"a":"1","b":"2"}.
			for (int  i = 0; i < data.length; i++ ) {
				if(data[i] == null) {
					// This increment plus the loop's own one skips both the null key and the value
					// after it.
					i++;
					continue;
				}
			    js.key(data[i]);
			    js.value(data[++i]);
			}
			js.endObject();
			jsonString = js.toString();
		} catch (JSONException JEx){
			// The caller gets the exception text instead of JSON, so the result can't be told
			// apart by type alone.
			jsonString = JEx.toString();
		}

		return jsonString;
	}
	
	/**
	 * <BR>[機  能] JSON形式データから変数を取得する
	 * <BR>[解  説] _responseはJSON形式のデータ
	 * <BR>[解  説] _key内のデータのチェックを行う
	 * <BR>[備  考] 取得できない場合は空文字を返す
	 * @param _response JSON形式データ
	 * @param _key キー情報
	 * @return String型変数
	 */
	public String getStringValue(String _response , String _key){
		String stringData = null;
		JSONObject json = null;

		stringData = ""; //初期化

		boolean error = false;
		try {
			json = new JSONObject(_response);
			// A missing key or unparsable text throws JSONException, which the finally block turns
			// into "".
			stringData = json.getString(_key);
			if(stringData == null){
				stringData = "";
			}
		} catch(JSONException e) {
			error = true;
			e.toString();
		}finally{
			if(error){
				stringData = "";
			}
		}
		
		return stringData;
	}

	/**
	 * <BR>[機  能] JSON形式データから変数を取得する
	 * <BR>[解  説] _responseはJSON形式のデータ
	 * <BR>[解  説] _key内のデータのチェックを行う
	 * <BR>[備  考] 取得できない場合は0を返す
	 * @param _response JSON形式データ
	 * @param _key キー情報
	 * @return long型変数
	 */
	public long getLongValue(String _response , String _key){
		long longData = 0;
		JSONObject json = null;

		boolean error = false;
		try {
			json = new JSONObject(_response);
			// getLong throws for a missing key or a value it can't read as a number; both cases
			// end as 0, so 0 can't be told apart from a real zero.
			longData = json.getLong(_key);
		} catch(JSONException e) {
			error = true;
			e.toString();
		}finally{
			if(error){
				longData = 0;
			}
		}
		
		return longData;
	}

	/**
	 * _data を暗号化して _url に送信し、復号したレスポンスを返す.
	 * @param _url　送信先URL
	 * @param _data　送信データ
	 * @return レスポンスデータ（_data が null の場合は "-1"）
	 */
    public String request(String _url, String _data) {
    	String ret;

    	// "-1" is returned before any network call; any exception after this point leaves ret as
    	// null.
    	if(_data == null) return "-1";

    	ret = null;
        try {
        	// The Base64 text can contain characters such as '+' and '/', so it is URL-encoded
        	// before being sent as a form value.
        	_data = CipherUtil.encryptToBase64( _data, ENCRYPT_DECRYPT_KEY );
			// リクエストデータ生成(暗号化済みデータをURLエンコード)
			_data = "etzJsonData=" + URLEncoder.encode( _data );
        	// Webサーバーレスポンス取得
        	ret = getWebResponse( _url, "", "", _data );

        	// 復号処理
        	ret = CipherUtil.decryptFromBase64( ret, ENCRYPT_DECRYPT_KEY );

        } catch (Exception ex) {
        }
        return ret;
    }
	/**
	 * <BR>[機  能] 入力した URL の HTML ソースコード(またはレスポンスデータ)文字列を取得する
	 * <BR>[解  説] _url に _request を付けて GET し、_szCharSet で文字列に変換する
	 * <BR>[備  考] IOException 発生時は例外の文字列を返す
	 * @param _url 送信先URL
	 * @param _request 送信データ(&や=を含んだ形のもの)
	 * @param _szCharSet Webサーバーの文字コード(UTF-8やSJISなどJavaが扱えるものであること)
	 * @return Webサーバーからの返信
	 */
	public String getWebResponse(String _url, String _request, String _szCharSet) throws SocketTimeoutException, ConnectException {
		String szRet  = "";
        byte[] buf = null;
        InputStream is=null;
        HttpURLConnection huc = null;

        try {
            // "?" is always appended, so an empty _request still produces a URL ending in "?".
            URL url = new URL(_url + "?" + _request);
			huc = (HttpURLConnection)url.openConnection();
			huc.setConnectTimeout(CONNECTION_TIME_OUT);
			is = new BufferedInputStream( huc.getInputStream() );
			buf= readResponseBody( is, huc.getContentLength() );
			szRet = new String( buf, _szCharSet );
			is.close();

		} catch (IOException IOEx) {
			// SocketTimeoutException and ConnectException are IOExceptions, so this catch absorbs
			// them and returns their text rather than throwing them.
			szRet = IOEx.toString();
		} finally {
			if( huc != null ) huc.disconnect();
			buf = null;
		}
		return szRet;
	}

	/**
	 * <BR>[機  能] 入力した URL の HTML ソースコード(またはレスポンスデータ)文字列を取得する
	 * <BR>[解  説] _url に _request を付けて GET し、レスポンスを既定の文字コードで文字列に変換する
	 * <BR>[備  考] IOException 発生時は null を返す
	 * @param _url 送信先URL
	 * @param _request 送信データ(&や=を含んだ形のもの)
	 * @return Webサーバーからの返信
	 */
	public String getWebResponse(String _url, String _request) throws SocketTimeoutException, ConnectException {
		String szRet  = null;
        byte[] buf = null;
        InputStream is=null;
        HttpURLConnection huc = null;

        try {
            URL url = new URL(_url + "?" + _request);
			huc = (HttpURLConnection)url.openConnection();
			huc.setConnectTimeout(CONNECTION_TIME_OUT);
			is = new BufferedInputStream( huc.getInputStream() );
			buf= readResponseBody( is, huc.getContentLength() );
			// Decodes with the platform default charset, unlike the three-argument overload.
			szRet = new String( buf );
			is.close();

		} catch (IOException IOEx) {
			// On failure szRet stays null, so callers must check for null rather than for
			// exception text.
			IOEx.printStackTrace();
		} finally {
			if( huc != null ) huc.disconnect();
			buf = null;
		}
		return szRet;
	}

	/**
	 * <BR>[機  能] Cookie値を送信して結果を取得する
	 * <BR>[解  説] URLにデータを POST し、結果を取得する.
	 * <BR>[備  考] 例外発生時は null を返す
	 * @param _url 送信先
	 * @param _cookie 送信するcookie値
	 * @param _referer 送信するReferer
	 * @param _data 送信データ
	 * @return リクエスト結果文字列
	 */
	public String getWebResponse(String _url, String _cookie, String _referer, String _data) throws SocketTimeoutException, ConnectException {
        String stringData;
        HttpURLConnection urlConnect          = null;
        DataOutputStream  dos                 = null;
        DataInputStream   dis                 = null;
        BufferedReader    bufferedStreamReader= null;

        try{
	            URL urlstr          = new URL(_url);
	            urlConnect          = (HttpURLConnection) urlstr.openConnection();
	            urlConnect.setConnectTimeout(CONNECTION_TIME_OUT);
	            urlConnect.setDoOutput(true);
	            urlConnect.setRequestMethod( "POST" );
	            urlConnect.setUseCaches( false );
	            // setFollowRedirects is static and changes the default for every HttpURLConnection
	            // in the process, not just this one.
	            HttpURLConnection.setFollowRedirects( true );
	            // The Cookie header is set even when _cookie is empty, as request() passes "".
	            urlConnect.setRequestProperty("Cookie", _cookie);
	            if( _referer != null && !_referer.equals("") ){
	            	urlConnect.setRequestProperty("Referer", _referer);
	            }
	            dos       = new DataOutputStream(urlConnect.getOutputStream());
	            // getBytes() uses the platform default charset; request() sends only ASCII here,
	            // since its data is URL-encoded.
	            dos.write( _data.getBytes());
	            dos.flush();

	            dis = new DataInputStream( urlConnect.getInputStream() );
	            int nContentLength = urlConnect.getContentLength();
	            // Passing a length of -1 (unknown) makes readResponseBody read until the server
	            // closes the stream.
	            byte[] cReadBuff = readResponseBody( dis, nContentLength );

	            stringData = new String(cReadBuff);
	            dis.close();
	            dos.close();
	            cReadBuff    = null;
	            dis          = null;
	            dos          = null;
	            urlstr       = null;
	        } catch (SocketTimeoutException e) {
	            e.printStackTrace();
	            // Every failure branch returns null before the trim below, so the trim only runs
	            // on a successful read.
	            return null;
	        }catch( ConnectException ex ){
	        	ex.printStackTrace();
	        	return null;
	        } catch ( Exception ex ) {
	            ex.printStackTrace();
	            return null;
			} finally {
		        if(urlConnect != null){
		        	urlConnect.disconnect();
		        }
		        try {
			        if(dos != null){
			        	dos.close();
			        }
			        if(dis != null){
			        	dis.close();
			        }
			        if(bufferedStreamReader != null){
			        	bufferedStreamReader.close();
			        }
		        } catch ( Exception ex ) {
		        	ex.toString();
		        }
		        urlConnect = null;
		        dos        = null;
		        dis        = null;
		        bufferedStreamReader    = null;
			}

        	// Trimming strips leading and trailing whitespace such as a trailing newline from the
        	// server before callers parse or decrypt the text.
        	stringData = stringData.trim();
	        return stringData;
	}

	/**
	 * Must be set before the upload starts for its progress to be counted.
	 */
	public void setOnProgressListener( OnProgressListener listener ) {
		mOnProgressListener = listener;
	}
	
	/**
	 * May be called from another thread during an upload; the loop sees the flag only after
	 * reading the next chunk.
	 */
	public void requestStopImageUpload( boolean request ) {
		mRequestedStopImageUpload = request;
	}
	
	/**
	 * <BR>[機  能] ファイルを multipart/form-data で POST し、結果を取得する
	 * <BR>[解  説] 送信の進捗は OnProgressListener に通知する
	 * <BR>[備  考] タイムアウト・接続失敗以外の例外発生時は null を返す
	 * @param _url 送信先URL
	 * @param _filePath 送信するファイルのパス
	 * @param _fileName 送信時のファイル名
	 * @return リクエスト結果文字列
	 * @throws SocketTimeoutException, ConnectException タイムアウト・接続失敗時
	 */
	public String getWebResponseWithUpload( String _url, String _filePath, String _fileName) throws SocketTimeoutException, ConnectException {
		String response  = null;
		HttpURLConnection httpUrlConnect = null;
		FileInputStream fis = null;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		String stringData;
		boolean hasStream = false;
		InputStream  is=null;

		try{
			// 画像ファイルを開く
			fis = new FileInputStream( _filePath );
			// データ送信先のURLを編集
			URL httpurl = new URL( _url );
			// コネクションを開く
			httpUrlConnect = (HttpURLConnection)httpurl.openConnection();
            httpUrlConnect.setConnectTimeout(CONNECTION_TIME_OUT);
			httpUrlConnect.setDoInput(true);
			httpUrlConnect.setDoOutput(true);
			httpUrlConnect.setUseCaches( false );

			// 通信は POST を利用
			httpUrlConnect.setRequestMethod("POST");
			// ヘッダー情報設定。multipartの境界を指定する
			httpUrlConnect.setRequestProperty("Connection", "Keep-Alive");
			// The boundary declared here must match exactly the one written between parts in the
			// body.
			httpUrlConnect.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

			// WRITE処理のオブジェクト dos を生成
			dos= new DataOutputStream(httpUrlConnect.getOutputStream());

			int size = 0;
			dos.writeBytes( TWOHYPENS + BOUNDARY + LINEEND );
			// The two LINEENDs that follow end this header line and then leave the blank line that
			// separates part headers from the file bytes.
			dos.writeBytes( "Content-Disposition: form-data; name=\"file\";filename=\"" + _fileName + "\"" );
			dos.writeBytes( LINEEND );
			dos.writeBytes( LINEEND );

			int b_read = fis.available();	   //読み込み可能なバイト数を取得
			// Each read asks for at most BUFFERSIZE bytes; when available() returns 0, write_size
			// is 0, read returns 0 and the loop ends, so an empty file never reaches the
			// percentage division.
			int write_size = Math.min( b_read, BUFFERSIZE );  //読み込み用バッファサイズ
			int total_size = b_read;	   //進捗計算用のファイル全体のサイズ
			int f_read = 0;
			// ファイルをバッファサイズごとに分割して書き込む
			synchronized(mBuffer){
				while (true) {
					f_read = fis.read( mBuffer, 0, write_size);
					// 読み込めなければ終了
					if( f_read <= 0 ) break;

					// A stop request throws here after the chunk is read but before it is written;
					// the generic catch below logs it and the method returns null.
					if( mRequestedStopImageUpload ){
						mRequestedStopImageUpload = false;
						throw new Exception("Requested stop");
					}
					
					if( mOnProgressListener != null ) {
						size += f_read;
						// Worked example for a 5000-byte file: chunks of 2048, 2048 and 904 give
						// 40, 81 and 100, since the cast drops the fraction.
						int per = (int)( (float)size / total_size * 100f );
						mOnProgressListener.onProgressListener( per );
					}
					
					// ライトを実行 書き込みバイナリ配列、オフセット、書き込みデータ量 の順で指定
					dos.write(mBuffer, 0, f_read);
					// 次に読み込むバッファサイズを取得 
					b_read= fis.available();   
					// available() is read again before each chunk, so the loop ends when the
					// stream reports nothing left.
					write_size = Math.min( b_read, BUFFERSIZE );
				}
			}
			dos.writeBytes( LINEEND );
			// The closing boundary has a trailing "--", which marks the end of the multipart body.
			dos.writeBytes( TWOHYPENS + BOUNDARY + TWOHYPENS + LINEEND );

			// 以下、WEBサーバーから出力を取得
			dis = new DataInputStream( httpUrlConnect.getInputStream() );
			int nContentLength = httpUrlConnect.getContentLength();
			byte[] bytes = readResponseBody( dis, nContentLength );
		
			// バイト配列を文字列に
			stringData = new String( bytes );
			response = stringData.trim();
		}catch( SocketTimeoutException ex ){
			// Timeout and connection failures are passed on to the caller, while any other
			// exception makes the method return null.
			throw ex;
		}catch( ConnectException ex ){
			throw ex;
		}catch( Exception ex ){
			ex.printStackTrace();
		}finally{
			// コネクションや各種JAVAオブジェクトの解放
			try{
				if( httpUrlConnect != null ){ httpUrlConnect.disconnect(); }
				// fis is closed here on every path, including when the loop is left by the stop
				// exception.
				if( fis != null){ fis.close(); }
				if( dis != null ){ dis.close(); }
				if( dos != null ){ dos.flush(); dos.close(); }
				if( hasStream ) is.close();
			}catch( Exception ex ){
				ex.printStackTrace();
			}
			httpUrlConnect = null;
			fis			   = null;
			dis			   = null;
			dos			   = null;
		}
		return response;
	}
	
	/**
	 * <BR>[機  能] 複数のファイルを multipart/form-data で POST し、結果を取得する
	 * <BR>[解  説] 送信の進捗はファイルごとに OnProgressListener に通知する
	 * <BR>[備  考] タイムアウト・接続失敗以外の例外発生時は null を返す
	 * @param _url 送信先URL
	 * @param _filePath 送信するファイルのパスの配列
	 * @param _fileName 送信時のファイル名の配列
	 * @param _sendName 送信時のパラメータ名の配列
	 * @return リクエスト結果文字列
	 * @throws SocketTimeoutException, ConnectException タイムアウト・接続失敗時
	 */
	public String getWebResponseWithUpload( String _url, String[] _filePath, String[] _fileName, String[] _sendName) throws SocketTimeoutException, ConnectException {
		String response  = null;
		HttpURLConnection httpUrlConnect = null;
		FileInputStream fis = null;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		String stringData;
		boolean hasStream = false;
		InputStream  is=null;

		try{
			// データ送信先のURLを編集
			URL httpurl = new URL( _url );
			// コネクションを開く
			httpUrlConnect = (HttpURLConnection)httpurl.openConnection();
            httpUrlConnect.setConnectTimeout(CONNECTION_TIME_OUT);
			httpUrlConnect.setDoInput(true);
			httpUrlConnect.setDoOutput(true);
			httpUrlConnect.setUseCaches( false );

			// 通信は POST を利用
			httpUrlConnect.setRequestMethod("POST");
			// ヘッダー情報設定。multipartの境界を指定する
			httpUrlConnect.setRequestProperty("Connection", "Keep-Alive");
			httpUrlConnect.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

			// WRITE処理のオブジェクト dos を生成
			dos= new DataOutputStream( httpUrlConnect.getOutputStream() );

			// The three arrays are read by the same index, so _fileName and _sendName need at
			// least as many entries as _filePath.
			for( int i=0; i < _filePath.length; i++ ){ 
				// 画像ファイルを開く
				fis = new FileInputStream( _filePath[i] );
				int size = 0;
				
				dos.writeBytes( TWOHYPENS + BOUNDARY + LINEEND );
				// Here CRLF ends the header line itself and the next LINEEND adds the blank line,
				// giving the same framing as the single-file method.
				dos.writeBytes( "Content-Disposition: form-data; name=\"" + _sendName[i] + "\";filename=\"" + _fileName[i] + "\"" + LINEEND );
				dos.writeBytes( LINEEND );

				int b_read = fis.available();	   //読み込み可能なバイト数を取得
				int write_size = Math.min( b_read, BUFFERSIZE );  //読み込み用バッファサイズ
				int total_size = b_read;	   //進捗計算用のファイル全体のサイズ
				int f_read = 0;
				// ファイルをバッファサイズごとに分割して書き込む
				synchronized(mBuffer) {
					while (true) {
						f_read = fis.read( mBuffer, 0, write_size);
						// 読み込めなければ終了
						if( f_read <= 0 ) break;

						if( mRequestedStopImageUpload ){
							mRequestedStopImageUpload = false;
							throw new Exception("Requested stop");
						}
						
						if( mOnProgressListener != null ){
							size += f_read;
							int per = (int)( (float)size / total_size * 100f );
							mOnProgressListener.onProgressListener( per );
						}
						// ライトを実行 書き込みバイナリ配列、オフセット、書き込みデータ量 の順で指定
						dos.write(mBuffer, 0, f_read);
						// 次に読み込むバッファサイズを取得 
						b_read = fis.available();   
						write_size = Math.min( b_read, BUFFERSIZE );
					}
				}
				
				// Each file's bytes end with CRLF before the next boundary or the closing one.
				dos.writeBytes( LINEEND );
				fis.close();
			}
			
			// Written once after all parts; with an empty _filePath array the body holds only this
			// closing boundary.
			dos.writeBytes( TWOHYPENS + BOUNDARY + TWOHYPENS + LINEEND );

				// 以下、WEBサーバーから出力を取得
				dis = new DataInputStream( httpUrlConnect.getInputStream() );
				int nContentLength = httpUrlConnect.getContentLength();
				byte[] bytes = readResponseBody( dis, nContentLength );
			
				// バイト配列を文字列に
				stringData = new String( bytes );
				response = stringData.trim();
		}catch( SocketTimeoutException ex ){
			throw ex;
		}catch( ConnectException ex ){
			throw ex;
		}catch( Exception ex ){
			ex.printStackTrace();
		}finally{
			// コネクションや各種JAVAオブジェクトの解放
			try{
				if( httpUrlConnect != null ){ httpUrlConnect.disconnect(); }
				// After a normal run this closes the last file again, since fis still refers to it
				// after the loop's own close.
				if( fis != null){ fis.close(); }
				if( dis != null ){ dis.close(); }
				if( dos != null ){ dos.flush(); dos.close(); }
				if( hasStream ) is.close();
			}catch( Exception ex ){
				ex.printStackTrace();
			}
			httpUrlConnect = null;
			fis			   = null;
			dis			   = null;
			dos			   = null;
		}
		return response;
	}

	/**
	 * レスポンス本文を読み込む. contentLength が負の場合は終端まで読み込む.
	 */
	private static byte[] readResponseBody( InputStream in, int contentLength ) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[ BUFFERSIZE ];
		int remaining = contentLength;
		// With a negative length the loop runs until read returns -1; otherwise it stops once the
		// declared length has been read.
		while( contentLength < 0 || remaining > 0 ){
			// Example with contentLength 3000: the first read asks for 2048 bytes, the next for at
			// most the remaining 952.
			int len = ( contentLength < 0 ) ? chunk.length : Math.min( chunk.length, remaining );
			int n = in.read( chunk, 0, len );
			if( n < 0 ) break;
			out.write( chunk, 0, n );
			// A short read leaves remaining above 0 and the loop asks again; a stream that ends
			// early breaks out through n < 0 with fewer bytes than declared.
			if( contentLength >= 0 ) remaining -= n;
		}
		return out.toByteArray();
	}

	//アップロード進捗通知用リスナー
	public interface OnProgressListener {
		/**
		 * Receives a whole-number percentage from 0 to 100 for the file being sent; in the
		 * multi-file method it starts again for each file.
		 */
		public void onProgressListener( int progress );
	}
}
