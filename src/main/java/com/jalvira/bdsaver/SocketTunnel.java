/*
 * Carries packets between an Android VPN file descriptor and a TCP socket, and runs the text and
 * binary exchanges used to set up that socket. Outbound, relayPipe reads each packet from the
 * descriptor, XORs it with xorMask and sends it after a two-byte big-endian length. Inbound,
 * relayToDescriptor reads the same framing, unmasks each packet and writes it to the descriptor
 * until it reads a zero length, which sendEndMarker produces. sendRequest, sendToken and
 * sendCommand send their fields and then read header blocks through readLine. Their error paths
 * close the socket through closeSocket.
 */
package com.jalvira.bdsaver;

import android.os.ParcelFileDescriptor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Locale;

import com.jalvira.bdsaver.mime.newportpost.DeviceInfo;

import util.helper;

public class SocketTunnel {

	public static TunnelSocketFactory socketFactory = null;

	/**
	 * Runs until a read returns nothing or returns more than mtu bytes, then closes the
	 * descriptor, both streams, the socket and peerSocket when it is given. It returns 0 in every
	 * case, so callers cannot tell an error from a normal end.
	 */
	public static int relayPipe(ParcelFileDescriptor descriptor, Socket socket,
			int mtu, Socket peerSocket) {
		ByteBuffer lengthBuffer = ByteBuffer.allocate(2);
		FileInputStream tunIn = null;
		DataOutputStream socketOut = null;

		try {
			OutputStream bout = socket.getOutputStream();
			socket.getInputStream();
			socketOut = new DataOutputStream(bout);
			tunIn = new FileInputStream(descriptor.getFileDescriptor());
			// Reads start at offset 2 and take at most 1502 bytes, so a frame uses at most 1504 of
			// the 2000 bytes and the length prefix always fits in front of the payload.
			byte[] buf = new byte[2000];
			int len = 0;
			int idleCount = 0;

			// first two bytes of each packet carry its length
			while ((len = tunIn.read(buf, 2, 1502)) > 0
					&& len <= mtu) {
				if (len == 0) {
					idleCount = idleCount + 1;
					Thread.sleep(200);
				} else
					idleCount = 0;

				if (idleCount > 100)
					idleCount = 0;

				if (len == 0)
					continue;
				else {
					lengthBuffer.clear();
					// ByteBuffer writes big-endian by default, so a 1400-byte packet gets the
					// prefix bytes 0x05 0x78.
					lengthBuffer.putShort((short) (len));
					byte[] packetSize = lengthBuffer.array();
					// The mask also covers the two prefix slots, so the prefix must be copied in
					// after this call: it goes out unmasked while payload bytes 2 to len+1 go out
					// masked.
					xorMask(buf, len + 2);
					buf[0] = packetSize[0];
					buf[1] = packetSize[1];
					socketOut.write(buf, 0, len + 2);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			descriptor.close();
		} catch (Exception e) {
		}

		try {
			tunIn.close();
			socketOut.close();
		} catch (Exception e) {
		}

		closeSocket(socket);

		if (peerSocket != null)
			closeSocket(peerSocket);

		return 0;

	}

	/**
	 * Sends the message's character count as a short and then its bytes, without masking. It
	 * returns 1 when a non-blank header block comes back, and otherwise closes the socket and
	 * returns -1.
	 */
	public static int sendToken(String message, Socket a_vpnsock) {
		try {
			OutputStream bout = a_vpnsock.getOutputStream();
			InputStream bin = a_vpnsock.getInputStream();
			DataOutputStream out_a = new DataOutputStream(bout);
			out_a.writeShort(message.length());
			out_a.write(message.getBytes());

			String inputLine = readLine(bin);
			if (inputLine != null && !inputLine.trim().equals("")) {
				return 1;
			}

			helper.protect("052174219219216219159163137187206202205137187206220217216215220206137175202210213206205");
			closeSocket(a_vpnsock);
			return -1;
		} catch (Exception e) {
			closeSocket(a_vpnsock);
			return -1;
		}
	}

	/**
	 * A zero length is the frame that relayToDescriptor treats as the end of the stream. The
	 * socket is closed afterwards and 1 is returned even if the write failed.
	 */
	public static int sendEndMarker(Socket a_vpnsock) {
		DataOutputStream out_a = null;
		try {
			out_a = new DataOutputStream(a_vpnsock.getOutputStream());
			out_a.writeShort(0);
			out_a.close();
		} catch (Exception ee) {
		}

		closeSocket(a_vpnsock);
		return 1;
	}

	/**
	 * Reads an unsigned length (0 to 65535) and then exactly that many unmasked bytes, and
	 * overwrites fileName with them. It returns the byte count, or 0 on any failure, so an empty
	 * payload looks the same as a failure. The socket is left open.
	 */
	public static int receiveToFile(Socket a_vpnsock, String fileName) {

		try {
			DataInputStream in = null;
			in = new DataInputStream(a_vpnsock.getInputStream());
			int numBytes = in.readUnsignedShort();
			byte[] fileContent = new byte[numBytes];
			in.readFully(fileContent);
			FileOutputStream fos = new FileOutputStream(fileName);
			try {
				fos.write(fileContent);
			} finally {
				try {
					fos.close();
				} catch (Exception ff) {
				}
			}

			return numBytes;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

	}

	/**
	 * Returns the protected end text only when the stream ends with a zero-length frame. A
	 * negative or oversized length, a short read or a closed stream stops the loop and returns "".
	 */
	public static String relayToDescriptor(ParcelFileDescriptor descriptor, Socket socket,
			int mtu) {
		String result = "";
		FileOutputStream tunOut = null;
		DataInputStream socketIn = null;

		try {
			socket.getOutputStream();
			InputStream bin = socket.getInputStream();
			socketIn = new DataInputStream(bin);
			tunOut = new FileOutputStream(descriptor.getFileDescriptor());
			byte[] buf = new byte[2000];

			// each packet is preceded by its length; a zero length ends the stream
			while (true) {
				// readShort is signed, so a prefix of 0x8000 or above shows up as a negative value
				// and ends the loop. An mtu above 2000 lets readFully overrun buf, which throws
				// and also ends the loop.
				short len = socketIn.readShort();
				if (len == 0) {
					result = helper.protect("060189234234231234178185196202189185188209215196199191191189188193198215195193187195189188215199205204");
					break;
				}
				if (len < 0 || len > mtu)
					break;

				// Example: the prefix 0x05 0x78 makes len 1400, so 1400 bytes are read, unmasked
				// in place and written to the descriptor as one packet.
				socketIn.readFully(buf, 0, len);
				xorMask(buf, len);
				tunOut.write(buf, 0, len);
			}
		} catch (Exception e) {
		}

		try {
			tunOut.close();
			socketIn.close();
		} catch (Exception e) {
		}

		closeSocket(socket);
		return result;
	}

	/**
	 * Writes the fields in a fixed order: tracking id, service byte, virtualPoint, device id and
	 * credentials, then reads the reply. Each step has its own error text and closes the socket,
	 * so an error text shows which step failed. On success it returns either the unmasked payload
	 * of a "K" reply or the reply text itself, and the socket stays open.
	 */
	public static String sendRequest(String trackID, String user,
			String pass, Socket a_vpnsock, int service, String virtualPoint) {

		DataOutputStream out_a = null;
		DataInputStream in_a = null;
		String bdsarchien = "";
		try {

			OutputStream bout = a_vpnsock.getOutputStream();
			InputStream bin = a_vpnsock.getInputStream();

			out_a = new DataOutputStream(bout);
			in_a = new DataInputStream(bin);

			// tracking id
			try {

				out_a.writeShort(trackID.length());
				byte[] trackbuf = trackID.getBytes();
				xorMask(trackbuf, trackID.length());
				out_a.write(trackbuf);

			} catch (Exception bad) {
				String err = helper.protect("052174219219216219163158163172216222213205137215216221137220206215205137137205202221202");
				closeSocket(a_vpnsock);
				return err;

			}

			// service indicator
			try {
				// Sends the one-character text "1" with no length prefix, so the server has to
				// know its width.
				String serviceID = 1 + "";
				out_a.write(serviceID.getBytes());
			} catch (Exception bad) {
				String err = helper.protect("066201246246243246190185190199243249240232164242243248164247233242232164231243242248246243240164244229231239233248");
				closeSocket(a_vpnsock);
				return err;
			}

			// virtual ID
			try {
				// virtualPoint is sent with no length and no mask, so its end has to be known from
				// its format.
				String clientID = "" + virtualPoint;
				out_a.write(clientID.getBytes());
			} catch (Exception bad) {
				String err = helper.protect("078225270270267270214209214223267273264256188266267272188271257266256188255267266272270267264188274257270271261267266188268253255263257272");
				closeSocket(a_vpnsock);
				return err;
			}

			// device ID
			try {
				String deviceId = DeviceInfo.deviceId();
				helper.log(helper
						.protect("028172158167157162167160089157162157089")
						+ deviceId);
				byte[] deviceidbuf = deviceId.getBytes();
				xorMask(deviceidbuf, deviceId.length());

				out_a.writeShort(deviceId.length());
				out_a.write(deviceidbuf);

			} catch (Exception bad) {
				String err = helper.protect("060189234234231234178173178187231237228220152230231236152235221230220152220221238225219221152225220152");
				closeSocket(a_vpnsock);
				return err;

			}

			// username and password
			try {

				String userparam = "";
				// Lower-casing with a fixed locale rather than the device default keeps the prefix
				// checks the same on every device.
				Locale locale = new Locale(helper.protect("013128137"), helper.protect("013112110"));

				// Only user names starting with one of these two prefixes go on. Any other name
				// shows a notice, resets the connection and returns a message without sending
				// credentials.
				if (user.toLowerCase(locale)
						.startsWith(helper.protect("015147145127"))
						|| user.toLowerCase(locale).startsWith(helper.protect("015145146144"))){
					// The tag defaults to "D", and the later checks overwrite it in order, so the
					// last prefix that matches decides the tag. A match on the third prefix gives
					// "Z" even after "B" was set.
					userparam = "D" + user + ":" + pass;

					locale=new Locale(helper.protect("013128137"), helper.protect("013112110"));
					if (user.toLowerCase(locale).startsWith(
						helper.protect("015147145127").toLowerCase(locale))) {
							userparam = "B" + user + ":" + pass;
					}
					locale=new Locale(helper.protect("013128137"), helper.protect("013112110"));
					if (user.toLowerCase(locale).startsWith(
						helper.protect("015145146144").toLowerCase(locale))) {
							userparam = "B" + user + ":" + pass;
					}

					locale=new Locale(helper.protect("013128137"), helper.protect("013112110"));
					if (user.toLowerCase(locale).startsWith(
							helper.protect("015142135140").toLowerCase(locale))) 
							{
							userparam = "Z" + user + ":" + pass;
					}

				} else {
					helper.showNotice(
							helper.protect("031136173181160171168163095149143141095136131"));
					helper.logNotice(
							helper.protect("033139176184163174171166098098152146144098139134"));

					closeSocket(a_vpnsock);
					helper.resetConnection();
					return helper.protect("046162207207204207151147151125166203211190201198193125125179173171125166161");
				}

				// Masking and the length prefix both use the encoded byte count, so multi-byte
				// characters are framed correctly here.
				byte[] paramblock = userparam.getBytes();
				xorMask(paramblock, paramblock.length);
				out_a.writeShort(paramblock.length);
				out_a.write(paramblock);

			} catch (Exception bad) {
				String err = helper.protect("063195240240237240184179184193237243234226158236237242158241227236226158191243242230158208227239243227241242");
				closeSocket(a_vpnsock);
				return err;

			}

			try {

				// readLine never returns null, so startsWith cannot fail here. A reply starting
				// with "K" is followed by a masked, length-prefixed payload.
				String inputLine = readLine(bin);

				if (inputLine.startsWith("K")) {

					// A zero length or a payload that is blank after trimming counts as an error
					// and closes the socket.
					int length = in_a.readUnsignedShort();
					if (length > 0) {
						byte[] datablock = new byte[length];
						in_a.readFully(datablock);
						xorMask(datablock, length);
						bdsarchien = new String(datablock, 0, length);

						if (bdsarchien.trim().equals("")) {
							String err = helper.protect("052174219219216219161163137187206202205137187206220217216215220206137175202210213206205");
							closeSocket(a_vpnsock);
							return err;
						}

						return bdsarchien;
					} else {
						String err = helper.protect("052174219219216219160163137187206202205137187206220217216215220206137175202210213206205");
						closeSocket(a_vpnsock);
						return err;
					}
				} else {
				// A non-blank reply that does not start with "K" is returned as it is and the
				// socket stays open. Only a blank reply is replaced by an error text.
				if (inputLine.trim().equals("")) {
					inputLine = helper.protect("052174219219216219159163137187206202205137187206220217216215220206137175202210213206205");
					closeSocket(a_vpnsock);
				}
				
				}
				return inputLine;

			} catch (Exception ee) {
				String err = helper.protect("054177222222219222166161166175219225216208140218219224140223209218208140140208205224205158");
				closeSocket(a_vpnsock);
				return err;

			}

		} catch (Exception exc) {
			String err = helper.protect("054177222222219222166161166175219225216208140218219224140223209218208140140208205224205158");
			closeSocket(a_vpnsock);
			return err;
			
		}

	}

	
	/**
	 * Reads one byte at a time, turning each byte into one char, until CR LF CR LF and returns
	 * everything read, terminator included. At end of stream it returns what it has. After 15000
	 * bytes without a terminator, or on an exception, it returns "", so it never returns null.
	 */
	public static String readLine(InputStream in) {

		try {
			StringBuffer bufinput = new StringBuffer(1200);
			int ch;
			int cntr = 0;

			// 0: none, 1: CR, 2: CRLF, 3: CRLFCR; CRLFCRLF ends the read
			int phase = 0;

			while (true) {

				// cntr counts bytes read, so a header longer than 15000 bytes is dropped as "".
				cntr += 1;
				if (cntr > 15000)
					return "";

				ch = in.read();

				// return what was read at end of stream
				if (ch == -1 || ch < 0) {
					return bufinput.toString();
				}

				bufinput.append((char) ch);

				if (ch != 13 && ch != 10) {
					phase = 0;
					continue;
				}

				// Trace of "OK\r\n\r\n": O and K keep the phase at 0, then CR gives 1, LF gives 2,
				// CR gives 3 and the final LF returns. A CR in phase 1 or phase 3 drops the phase
				// to 0 rather than 1, so "\r\r\n\r\n" does not end the read.
				if (phase == 0 && ch == 13)
					phase = 1;
				else if (phase == 1 && ch == 10)
					phase = 2;
				else if (
						(phase == 1 && ch != 10)
						|| (phase == 2 && ch != 13)
						|| (phase == 3 && ch != 10)
					)
					phase = 0;
				else if (phase == 2 && ch == 13)
					phase = 3;
				else if (phase == 3 && ch == 10) {
					return bufinput.toString();
				}

			}

		} catch (Exception b) {

		}
		return "";

	}

	/**
	 * Returns "0" after one or two non-blank header blocks, with an extra block read first when
	 * responseExpectedCount is 1. Every error path closes the socket and returns a protected text,
	 * and most of them add addressSuffix.
	 */
	public static String sendCommand(String hostAddress, String command, int responseExpectedCount, Socket a_vpnsock)
	{
		
		String addressSuffix = "";
		try {
			int segment1 = Integer.parseInt(hostAddress.split("\\.")[3]);
			int segment2 = Integer.parseInt(hostAddress.split("\\.")[2]);
			int segment3 = Integer.parseInt(hostAddress.split("\\.")[1]);
			addressSuffix = (segment1 + 1) + "-" + (segment2 + 1) + "-" + (segment3 + 1);
		}catch(Exception bad)
		{
			
		}
			
		
        OutputStream bout = null;
		InputStream bin = null;
		
		String unexpectedMsg = "";

		try { 
			a_vpnsock.setTcpNoDelay(true);
			bout = a_vpnsock.getOutputStream();
			bin = a_vpnsock.getInputStream();
			// This is kept as the raw argument string. helper.protect is applied to it only if the
			// write below fails.
			unexpectedMsg = "054177222222219222166159166175219225216208140218219224140223209218208140180209205208209222";
		} catch (Exception e) {
			unexpectedMsg = helper.protect("073216261261258261205197205214244257179257258263179246258257257248246263179263258179262248261265248261205231252256248258264263179");
			closeSocket(a_vpnsock);
			return unexpectedMsg + addressSuffix;		
		}

		try {
			bout.write(command.getBytes());
		} catch (Exception e) {
			unexpectedMsg = helper.protect(unexpectedMsg);
			closeSocket(a_vpnsock);
			return unexpectedMsg;
		}
		
		// read an extra response line first when one is expected
		if(responseExpectedCount == 1)
		{
			String inputline = readLine(bin);

			if (inputline == null || inputline.trim().equals("")) {
				unexpectedMsg = "063195240240237240178184158208227223226158208227241238237236241227158196223231234227226184175206240237246247";
				unexpectedMsg = helper.protect(unexpectedMsg);
				closeSocket(a_vpnsock);
				return unexpectedMsg;
			}
		}
		
		//from service
		String inputline = readLine(bin);		
		System.out.println(helper.protect("028171158173118118118118118118118113114") + inputline);

		if (inputline == null || inputline.trim().equals("")) {
			unexpectedMsg = "057183228228225228166172146196215211214146196215229226225224229215146184211219222215214172163146";
			unexpectedMsg = helper.protect(unexpectedMsg);
			unexpectedMsg = unexpectedMsg + addressSuffix;
			closeSocket(a_vpnsock);
			return unexpectedMsg;
		}
		
		inputline = readLine(bin);		

		if (inputline == null || inputline.trim().equals("")) {
			unexpectedMsg = "057183228228225228166172146196215211214146196215229226225224229215146184211219222215214172164146";
			unexpectedMsg = helper.protect(unexpectedMsg);
			unexpectedMsg = unexpectedMsg + addressSuffix;
			closeSocket(a_vpnsock);
			return unexpectedMsg;
		}


		return "0";

	}
	
    /**
     * XORs the first len bytes with 50 in place and returns the same array. Doing it twice gives
     * back the original bytes, so the same call masks outgoing data and unmasks incoming data. A
     * len beyond buf.length throws.
     */
    private static byte[] xorMask(byte[] buf, int len) 
    {
		for (int i = 0; i < len; i++) {
			buf[i] ^= 50;
		}
		
		return buf;
    }

	/**
	 * Each step has its own try, so a step that fails on a half-closed socket does not skip the
	 * later steps. It returns 1 in every case.
	 */
	public static int closeSocket(Socket socket) {
		try {
			socket.shutdownInput();
		} catch (Exception eb) {
		}
		try {
			socket.getInputStream().close();
		} catch (Exception eb) {
		}
		try {
			socket.shutdownOutput();
		} catch (Exception eb) {
		}
		try {
			socket.getOutputStream().close();
		} catch (Exception eb) {
		}
		try {
			socket.close();
		} catch (Exception eb) {
		}

		return 1;
	}

}
