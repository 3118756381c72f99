// Stand-in for RentevoIAP's purchase log server (TCP, settings fruits.iap.host / fruits.iap.port).
// Packets are little-endian: 2-byte total length (itself included), 2-byte command, data. It reads the
// 0x0210 packet (phone number 64, uuid 64, phone model 20, gid int, item name 40, item price int,
// pay code 12, sale code byte, app id 20, company code byte; strings NUL-padded), records it and
// answers 0x0211 with an ack byte: 1, or -4 (ACK_INVALID_DATA) for a packet it cannot read.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class IapLogServer {
	private static final int PG_CS_BUY_ITEM_REG_V2 = 0x0210;
	private static final int PG_SC_BUY_ITEM_REG_V2 = 0x0211;
	private static final int DATA_LENGTH = 64 + 64 + 20 + 4 + 40 + 4 + 12 + 1 + 20 + 1;

	private static final List<String> sReceived = new ArrayList<String>();

	/** The purchases logged so far, oldest first, as "phone_number=...|uuid=...|...|company_code=...". */
	public static List<String> received() {
		synchronized (sReceived) {
			return new ArrayList<String>(sReceived);
		}
	}

	public static synchronized int start(int port) {
		return Loopback.accept(port, "IapLogServer", new Loopback.Connection() {
			public void serve(Socket socket) {
				IapLogServer.serve(socket);
			}
		});
	}

	private static void serve(Socket socket) {
		try {
			socket.setSoTimeout(10000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] head = new byte[2];
			in.readFully(head);
			int length = (head[0] & 0xFF) | (head[1] & 0xFF) << 8;
			byte[] packet = new byte[Math.max(0, length - 2)];
			in.readFully(packet);
			byte ack = -4;
			if (packet.length == 2 + DATA_LENGTH && readShort(packet, 0) == PG_CS_BUY_ITEM_REG_V2) {
				int pos = 2;
				StringBuilder log = new StringBuilder();
				log.append("phone_number=").append(readString(packet, pos, 64)); pos += 64;
				log.append("|uuid=").append(readString(packet, pos, 64)); pos += 64;
				log.append("|phone_model=").append(readString(packet, pos, 20)); pos += 20;
				log.append("|gid=").append(readInt(packet, pos)); pos += 4;
				log.append("|item_name=").append(readString(packet, pos, 40)); pos += 40;
				log.append("|item_price=").append(readInt(packet, pos)); pos += 4;
				log.append("|item_paycode=").append(readString(packet, pos, 12)); pos += 12;
				log.append("|sale_code=").append(packet[pos]); pos += 1;
				log.append("|app_id=").append(readString(packet, pos, 20)); pos += 20;
				log.append("|company_code=").append(packet[pos]);
				synchronized (sReceived) {
					sReceived.add(log.toString());
				}
				System.out.println("[IapLogServer] " + log);
				ack = 1;
			}
			int reply = 2 + 2 + 1;
			socket.getOutputStream().write(new byte[] { (byte) reply, (byte) (reply >>> 8),
					(byte) PG_SC_BUY_ITEM_REG_V2, (byte) (PG_SC_BUY_ITEM_REG_V2 >>> 8), ack });
			socket.getOutputStream().flush();
		} catch (IOException e) {
			System.out.println("[IapLogServer] " + e);
		}
	}

	private static int readShort(byte[] b, int pos) {
		return (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8;
	}

	private static int readInt(byte[] b, int pos) {
		return (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8 | (b[pos + 2] & 0xFF) << 16 | (b[pos + 3] & 0xFF) << 24;
	}

	// As the app writes them: its default charset, NUL-padded.
	private static String readString(byte[] b, int pos, int len) {
		int end = pos;
		while (end < pos + len && b[end] != 0) end++;
		return new String(b, pos, end - pos);
	}
}
