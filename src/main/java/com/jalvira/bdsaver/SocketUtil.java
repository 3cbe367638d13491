/*
 * Wire helpers between an Android VPN tun descriptor and TCP sockets. Data moves as frames: a
 * two-byte big-endian length followed by bytes XOR-ed with 50. relayData carries tun-to-socket
 * traffic and receiveData socket-to-tun, and the thread classes run the two on separate threads
 * against the same socket. A zero-length frame is a keep-alive upstream and a close marker
 * downstream. handshake, sendCredentials and fetchPayload exchange setup data and read replies
 * through readLine; on failure they close the socket and return protected message strings rather
 * than throwing.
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

import app.common.text.builder.TextBuilder;
import util.helper;

public class SocketUtil 
{
	public static int relayData(ParcelFileDescriptor vpnInterface,Socket pipeSocket,int limit,Socket secondSocket)
	{
		// Counts consecutive empty reads. Each one sleeps 200 ms, so 101 in a row (about 20 s
		// idle) trigger a keep-alive.
		int noDataPacketCount=0;
	        
		// The counters are reset and the title is redrawn before relaying; on exit failCount is
		// incremented and the title is redrawn again.
		helper.connectCount=0;
		helper.failCount=0;
		helper.statusCounter=0;
		helper.runOnUiTitle(TextBuilder.newBuilder(" ").append(helper.failCount).append(" ").append(helper.statusCounter).append(helper.protect("013059059")).append(helper.connectCount).toString());
		DataOutputStream skout = null;
		FileInputStream in=null;
		// Reused for every prefix; putShort is big-endian, so length 300 becomes bytes 0x01, 0x2C.
		final ByteBuffer	buff=ByteBuffer.allocate(2);
		// Runs once: every path ends in break, which lets a failed setup jump straight to cleanup.
		while(true)
		{
			try
			{
				skout = new DataOutputStream(pipeSocket.getOutputStream());
				// Throws if the socket is closed or not connected, which ends the relay before the
				// tun descriptor is touched.
				pipeSocket.getInputStream();
			}
			catch(Exception e)
			{
				break;
			}
			try
			{
				in= new FileInputStream(vpnInterface.getFileDescriptor());
			}
			catch(Exception e)
			{
				break;
			}
			try
			{
				int length=0;
				// Reading at offset 2 leaves room to write the prefix in place without copying; at
				// most 1502 bytes fit easily in 2000.
				final byte[] packet = new byte[2000];
				// each packet is sent xor-ed, behind a two-byte length prefix
				while ((length = in.read(packet,2,1502)) >= 0)
				{
					// A read longer than limit ends relaying rather than being split; since a read
					// is at most 1502 bytes, this only matters when limit is below 1502.
					if(length>limit)
						break;
					if(length==0)
					{
						noDataPacketCount++;
						Thread.sleep(200);
					}
					else
						noDataPacketCount=0;
					if(noDataPacketCount>100)
					{
						// keep-alive: an empty packet on each socket
						try
	                	{
							new DataOutputStream(pipeSocket.getOutputStream()).writeShort(0);	
							if(secondSocket!=null)
								new DataOutputStream(secondSocket.getOutputStream()).writeShort(0);	
	                	}
	                	catch(Exception e)
	                	{
	                	}
						noDataPacketCount=0;
					}
					if (length == 0)
				         continue;
                	buff.clear();
                	buff.putShort((short)length);
                	byte[] lengthBytes=buff.array();
                	// The mask also covers the two prefix slots, which are then overwritten, so
                	// only the payload goes out masked; for example payload byte 0x45 is sent as
                	// 0x77.
                	xorBytes(packet,length+2);
                	packet[0]=lengthBytes[0];
        		  	packet[1]=lengthBytes[1];
		    		skout.write(packet,0,length+2);   
				}
			}
			catch (Exception e){}
			// closed on a failed write too, as at the end of the packets
			try
			{
				vpnInterface.close();
			}
			catch (Exception e){}break;
		}
		// in or skout may be null if setup broke out early; the resulting exception is caught, and
		// closeSocket below still closes the socket.
		try
		{
			in.close();
			skout.close();
		}
		catch(Exception e)
		{
		}
		SocketUtil.closeSocket(pipeSocket);
		if(secondSocket!=null)
			SocketUtil.closeSocket(secondSocket);
		helper.connectCount=0;
		helper.failCount++;
		helper.statusCounter=0;
		helper.runOnUiTitle(TextBuilder.newBuilder(" ").append(helper.failCount).append(" ").append(helper.statusCounter).append(helper.protect("013059059")).append(helper.connectCount).toString());
		// Always returns 0; the end of the relay shows only through its return and the updated
		// counters.
		return 0;
	}
	/**
	 * Sends request behind a short prefix, waits for one readLine reply block, and returns 1 for
	 * non-blank text or -1 after closing the socket. The prefix is the character count, which
	 * equals the bytes sent only for single-byte text.
	 */
	public static int sendRequest(String request,Socket skt)
	{
		DataOutputStream skout=null;
		int result=0;
		try
		{
			OutputStream os=skt.getOutputStream();
			InputStream in=skt.getInputStream();
			skout=new DataOutputStream(os);
			int length=request.length();
			skout.writeShort(length);
			skout.write(request.getBytes());
			String line=readLine(in);
			if(line!=null&&!line.trim().equals(""))
				result=1;
			else
			{
				helper.protect("052174219219216219159163137187206202205137187206220217216215220206137175202210213206205");
				SocketUtil.closeSocket(skt);
				result=-1;
			}
		}
		catch(Exception e)
		{
			SocketUtil.closeSocket(skt);
			result=-1;
		}
		return result;
	}
	/**
	 * Writes the zero-length frame that receiveData treats as a close marker, then closes the
	 * socket; returns 1 even if the write failed.
	 */
	public static int sendEndMarker(Socket skt)
	{
    	try
    	{
    		DataOutputStream skout=new DataOutputStream(skt.getOutputStream());
    		skout.writeShort(0);
    		skout.close();
    	}
    	catch(Exception e)
    	{
    	}
    	closeSocket(skt);
    	return 1;
	}
	/**
	 * Writes unmasked frame payloads to the tun descriptor until a zero frame, a bad length or an
	 * error arrives. Only a zero frame returns the protected marker string; every other ending
	 * returns "". The socket is closed in every case.
	 */
	public static String receiveData(ParcelFileDescriptor vpnInterface,Socket skt,int limit)
	{
		String line="";
		
		DataInputStream skin=null;
		FileOutputStream out=null;
		while(true)
		{
			try
			{
				skt.getOutputStream();
				skin=new DataInputStream(skt.getInputStream());
			}
			catch(Exception e)
			{
				break;
			}
			try
			{
				out=new FileOutputStream(vpnInterface.getFileDescriptor());
			}
			catch(Exception e)
			{
				break;
			}
			try
			{
				int length=0;
				final byte[] packet = new byte[2000];
	        	while ( true )
	        	{
	        		// readShort is signed, so a prefix above 32767 comes back negative and ends
	        		// the loop; prefix 0x05DC gives 1500.
	        		length=skin.readShort();
	        		if(length==0)
	        		{
	        			line=helper.protect("060189234234231234178185196202189185188209215196199191191189188193198215195193187195189188215199205204");
	        			break;
	        		}
	        		if(length<0)
	        			break;
	        		// Stopping here also keeps readFully within the 2000-byte buffer, provided
	        		// limit is no more than 2000.
	        		if(length>limit)
	        			break;
	        		// readFully blocks until the whole frame arrives, so each write to the
	        		// descriptor is one complete packet.
	        		skin.readFully(packet, 0, length);
		        	xorBytes(packet,length);
					out.write(packet,0,length);
				}
			}
			catch (Exception e){}break;
		}
		try
		{
			out.close();
			skin.close();
		}
		catch(Exception e){}
		SocketUtil.closeSocket(skt);
		return line;
	}
	// reads up to and including a blank line (CRLF CRLF) or to the end of the stream
	public static String readLine(InputStream in)
	{
		// lastOccur tracks how much of CR LF CR LF has been seen (0 to 3): for "OK\r\n\r\n" the
		// states go 1, 2, 3 and the last LF returns all 6 characters. count caps input at 15000
		// bytes, and past that the method returns "".
		int lastOccur=0,c=0,count=0;
		StringBuffer sbf=new StringBuffer(1200);
		try
		{
			while(true)
			{
				count++;
				if(count>15000)
					return "";
				c=in.read();
				if(c==-1)
					return sbf.toString();
				sbf.append((char)c);
				// Any other character restarts the match; a bare LF in state 0 also leaves it at
				// 0, so replies that use LF-only endings finish only at end of stream or at the
				// cap.
				if(c!=13&&c!=10)
				{
					lastOccur=0;
					continue;
				}
				if(lastOccur==0)
				{
					if(c==13)
						lastOccur=1;
					continue;
				}
				if(lastOccur==1)
				{
					if(c==10)
						lastOccur=2;
					else
						lastOccur=0;
					continue;
				}
				if(lastOccur==2)
				{
					if(c==13)
						lastOccur=3;
					else
						lastOccur=0;
					continue;
				}
				if(c==10)
					return sbf.toString();
				lastOccur=0;
			}
		}catch(Exception e){return "";}
	}
	/**
	 * Writes headerLine raw, with no prefix or mask. It then needs one non-blank reply block when
	 * authenticate is 1, plus two more in every case. It returns "0" on success, or a protected
	 * message after closing the socket.
	 */
	public static String handshake(String headerLine,int authenticate, Socket skt)
	{
		// line is reassigned before the write so that the catch reports the stage that failed: the
		// first value covers socket options and stream setup, the second the header write.
		String line="072213258258255258202194202211241254176254255260176243255254254245243260176260255176259245258262245258202228249253245255261260";
		InputStream in = null;
		
		try
		{
			skt.setKeepAlive(true);
			skt.setTcpNoDelay(true);
			OutputStream os=skt.getOutputStream();
			in = skt.getInputStream();
			line="054177222222219222166159166175219225216208140218219224140223209218208140180209205208209222";
			os.write(headerLine.getBytes());
		} 
		catch(Exception e)
		{
			line=helper.protect(line);
			SocketUtil.closeSocket(skt);
			return line;
		}
		String reply="";
		if(authenticate==1)
		{
			reply=SocketUtil.readLine(in);
			if(reply==null||reply.trim().equals(""))
			{
				line=helper.protect("063195240240237240178184158208227223226158208227241238237236241227158196223231234227226184175206240237246247");
				SocketUtil.closeSocket(skt);
				return line;
			}
		}
		reply=SocketUtil.readLine(in);
		if(reply==null||reply.trim().equals(""))
		{
			line=helper.protect("055180225225222225163169143193212208211143193212226223222221226212143181208216219212211169160");
			SocketUtil.closeSocket(skt);
			return line;
		}
		else
		{
			reply=SocketUtil.readLine(in);
			if(reply==null||reply.trim().equals(""))
			{
				line=helper.protect("055180225225222225163169143193212208211143193212226223222221226212143181208216219212211169161");
				SocketUtil.closeSocket(skt);
				
				return line;
			}
		}
		return "0";
	}
	
	/**
	 * Sends, in order: the header as a plain length-prefixed frame, the text "1" and proxyUser as
	 * bare bytes, then phoneNumber:activationCode as a masked length-prefixed frame. It returns
	 * the reply block. Each failing step closes the socket and returns its own protected message,
	 * and the loop only gives the steps a shared break target.
	 */
	public static String sendCredentials(String headerLine,String phoneNumber,String activationCode,Socket skt,int authenticate,String proxyUser)
	{
		String line="";
		DataOutputStream skout=null;
		while(true)
		{
			OutputStream os=null;
			InputStream in=null;
			try
			{
				os=skt.getOutputStream();
				in=skt.getInputStream();
				skout=new DataOutputStream(os);
				new DataInputStream(in);
			}
			catch(Exception e)
			{
				line=helper.protect("054177222222219222166161166175219225216208140218219224140223209218208140140208205224205158");
				SocketUtil.closeSocket(skt);
				break;
			}
			try
			{
				int size=headerLine.getBytes().length;
				skout.writeShort(size);
				skout.write(headerLine.getBytes());
			}
			catch(Exception e)
			{
				line=helper.protect("052174219219216219163158163172216222213205137215216221137220206215205137137205202221202");
				SocketUtil.closeSocket(skt);
				break;
			}
			int res=1;
			try
			{
				skout.write((res+"").getBytes());
			}
			catch(Exception e)
			{
				line=helper.protect("066201246246243246190185190199243249240232164242243248164247233242232164231243242248246243240164244229231239233248");
				SocketUtil.closeSocket(skt);
				break;
			}
			try
			{
				// A null proxyUser is sent as the four characters "null".
				skout.write((""+proxyUser).getBytes());
			}
			catch(Exception e)
			{
				line=helper.protect("078225270270267270214209214223267273264256188266267272188271257266256188255267266272270267264188274257270271261267266188268253255263257272");
				SocketUtil.closeSocket(skt);
				break;
			}
			try
			{
				line=phoneNumber+":"+activationCode;
				byte[] credentials=line.getBytes();
				xorBytes(credentials,credentials.length);
				// The prefix is the byte count, e.g. "12:34" gives 5.
				skout.writeShort((short)(credentials.length));
				skout.write(credentials);
			}
			catch(Exception e)
			{
				line=helper.protect("063195240240237240184179184193237243234226158236237242158241227236226158191243242230158208227239243227241242");
				SocketUtil.closeSocket(skt);
				break;
			}
			line=SocketUtil.readLine(in);
			if(line==null||line.trim().equals(""))
			{	
				line=helper.protect("052174219219216219159163137187206202205137187206220217216215220206137175202210213206205");
				SocketUtil.closeSocket(skt);
			}
			break;
		}
		return line;
	}
	/**
	 * Masks the first size bytes in place with 50 (0x32); applying it twice restores the data, so
	 * the same call both encodes and decodes, and it returns the array it was given.
	 */
	private static byte[] xorBytes(byte[] b,int size)
	{
		int i=0;
		while(i<size)
		{
			b[i]=(byte)(b[i]^50);
			i++;
		}
		return b;
	}
	/**
	 * Each step is tried on its own with its error swallowed, so a failure never skips the later
	 * steps; an already-closed socket just makes each step fail silently. Always returns 1.
	 */
	public static int closeSocket(Socket cSocket)
	{
		try
		{
			cSocket.shutdownInput();
		}
		catch(Exception e){}
		try
		{
			cSocket.getInputStream().close();
		}
		catch(Exception e){}
		try
		{
			cSocket.shutdownOutput();
		}
		catch(Exception e){}
		try
		{
			cSocket.getOutputStream().close();
		}
		catch(Exception e){}
		try
		{
			cSocket.close();
		}
		catch(Exception e){}
		return 1;
	}
	/**
	 * Works like sendCredentials, except that the header frame is also masked. A reply starting
	 * with "K" is followed by a masked payload behind an unsigned prefix, and that payload is
	 * returned as text. Other replies are returned as they are, or as a protected error if blank,
	 * and every failure closes the socket.
	 */
	public static String fetchPayload(String headerLine,String phoneNumber,String activationCode,Socket skt,int authenticate,String proxyUser)
	{
		String line="";
		DataInputStream skin=null;
		DataOutputStream skout=null;
		while(true)
		{
			OutputStream os=null;
			InputStream in=null;
			try
			{
				os=skt.getOutputStream();
				in=skt.getInputStream();
				skout=new DataOutputStream(os);
				skin=new DataInputStream(in);
			}
			catch(Exception e)
			{
				line=helper.protect("054177222222219222166161166175219225216208140218219224140223209218208140140208205224205158");
				SocketUtil.closeSocket(skt);
				break;
			}
			try
			{
				int size=headerLine.getBytes().length;
				skout.writeShort(size);
				byte[] header=headerLine.getBytes();
				xorBytes(header,size);
				skout.write(header);
			}
			catch(Exception e)
			{
				line=helper.protect("052174219219216219163158163172216222213205137215216221137220206215205137137205202221202");
				SocketUtil.closeSocket(skt);
				break;
			}
			int res=1;
			try
			{
				skout.write((res+"").getBytes());
			}
			catch(Exception e)
			{
				line=helper.protect("066201246246243246190185190199243249240232164242243248164247233242232164231243242248246243240164244229231239233248");
				SocketUtil.closeSocket(skt);
				break;
			}
			try
			{
				skout.write((""+proxyUser).getBytes());
			}
			catch(Exception e)
			{
				line=helper.protect("078225270270267270214209214223267273264256188266267272188271257266256188255267266272270267264188274257270271261267266188268253255263257272");
				SocketUtil.closeSocket(skt);
				break;
			}
			try
			{
				line=phoneNumber+":"+activationCode;
				byte[] credentials=line.getBytes();
				xorBytes(credentials,credentials.length);
				skout.writeShort((short)(credentials.length));
				skout.write(credentials);
			}
			catch(Exception e)
			{
				line=helper.protect("063195240240237240184179184193237243234226158236237242158241227236226158191243242230158208227239243227241242");
				SocketUtil.closeSocket(skt);
				break;
			}
			line=SocketUtil.readLine(in);
			// a reply starting with "K" is followed by a length-prefixed payload
			if(line.startsWith("K"))
			{
				try
				{
					// An unsigned read gives 0 to 65535, so only 0 fails this check, and the
					// buffer is sized exactly to the payload.
					int length=skin.readUnsignedShort();
					if(length<=0)
					{
						line=helper.protect("052174219219216219160163137187206202205137187206220217216215220206137175202210213206205");
						SocketUtil.closeSocket(skt);
						break;
					}
					
		        	byte[] packet=new byte[length];
		        	skin.readFully(packet);
		        	xorBytes(packet,length);
		        	String packetText=new String(packet,0,length);
					// A payload of whitespace alone counts as no data and returns an error
					// instead.
					if(packetText.trim().equals(""))
					{
						line=helper.protect("052174219219216219161163137187206202205137187206220217216215220206137175202210213206205");
						SocketUtil.closeSocket(skt);
						break;
					}
					return packetText;
				}
				catch(Exception e)
				{
					line=helper.protect("054177222222219222166161166175219225216208140218219224140223209218208140140208205224205158");
					SocketUtil.closeSocket(skt);
					break;
				}
			}
			else
			{
				// readLine never returns null, so an empty or failed read always ends up here as
				// blank.
				if(line.trim().equals(""))
				{	
					line=helper.protect("052174219219216219159163137187206202205137187206220217216215220206137175202210213206205");
					SocketUtil.closeSocket(skt);
				}
				return line;
			}
		}
		return line;
	}
}
