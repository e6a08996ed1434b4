/*
 * Small IPv4 networking helpers: reading a neighbour's MAC from the kernel ARP table, rendering
 * the Wi-Fi address and a derived broadcast address as dotted text, and building Wake-on-LAN magic
 * packets. parseMacAddress turns a colon- or dash-separated MAC into six bytes for the two send
 * methods, which differ only in the UDP port. The send and ARP methods print failures instead of
 * throwing them.
 */
package net.ixvelix.webdisk.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * Utility class for networking. Only IPv4
 */

public class NetworkUtils {
	public static final String TAG = "WOL";
	
	/**
	 * Get MAC Address from ARP. Only works if the IP had recently communicated with device.
	 */

	public static String getMacAddressFromArp(String ip){
		if (ip == null)
			return null;
		// A regex: each dot matches any character, so only the colon layout of six pairs is
		// checked.
		String ptn = "..:..:..:..:..:..";
		BufferedReader b = null;
		String mac = null;
		try {
			b = new BufferedReader(new FileReader("/proc/net/arp"));
			String line;
			String[] tokens;
			while ((line = b.readLine()) != null) {
				tokens = line.split(" +");
				if (tokens != null && tokens.length >= 4 && ip.equals(tokens[0])) {
					// Only the first entry for the IP is considered
					if (tokens[3].matches(ptn))
						mac = tokens[3];
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (b != null) {
				try {
					b.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mac;
	}

	public static String getWifiIp(Context ctx){
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		int ip = wm.getConnectionInfo().getIpAddress();
		
		if(ip != 0){
			return String.format("%d.%d.%d.%d", 
				(ip & 0xff),
				(ip >> 8 & 0xff),
				(ip >> 16 & 0xff),
				(ip >> 24 & 0xff));			
		}

		return null;
	}

	/**
	 * Builds the 102-byte magic packet, six 0xFF bytes followed by the six MAC bytes repeated 16
	 * times, and sends it four times over UDP to port 9. An invalid MAC or an unresolvable address
	 * is only printed.
	 */
	static public void sendWakeOnLan(String macAddress, String broadcastAddr){
		try {
			byte[] macBytes = parseMacAddress(macAddress);

			byte[] bytes = new byte[6 + 16 * macBytes.length];
			for (int i = 0; i < 6; i++) {
				bytes[i] = (byte) 0xff;
			}

			// Stepping by the MAC length fills offsets 6, 12, up to 96, which is exactly 16
			// copies.
			for (int i = 6; i < bytes.length; i += macBytes.length) {
				System.arraycopy(macBytes, 0, bytes, i, macBytes.length);
			}

			InetAddress address = InetAddress.getByName(broadcastAddr);
			DatagramPacket packet = new DatagramPacket(bytes, bytes.length,
		                                       address, 9);
			DatagramSocket  socket = new DatagramSocket();
			try {
				int tries = 0;	
				while(tries < 4){
					socket.send(packet);			
					tries++;
				}
			} finally {
				socket.close();
			}
		} catch (Exception e) {
			System.out.println("Failed to send Wake-on-LAN packet: " + e);
		}
	}

	/**
	 * Same packet as sendWakeOnLan but to a caller-chosen port; a non-numeric port raises
	 * NumberFormatException, which is caught and printed like any other failure.
	 */
	static public void sendWakeOnLanPort(String macAddress, String broadcastAddr, String aport){
		try {
			int targetPort = Integer.parseInt(aport);
			byte[] macBytes = parseMacAddress(macAddress);
			byte[] bytes = new byte[6 + 16 * macBytes.length];
			for (int i = 0; i < 6; i++) {
				bytes[i] = (byte) 0xff;
			}	
			for (int i = 6; i < bytes.length; i += macBytes.length) {
				System.arraycopy(macBytes, 0, bytes, i, macBytes.length);
			}
			InetAddress address = InetAddress.getByName(broadcastAddr);
			DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, targetPort);
			DatagramSocket  socket = new DatagramSocket();
			try {
				int tries = 0;	
				while(tries < 4){
					socket.send(packet);			
					tries++;
				}
			} finally {
				socket.close();
			}
		}catch (Exception e) {
			System.out.println("Failed to send Wake-on-LAN packet: " + e);
		}
	}	
	
	static public boolean isNetworkReachable(){
		String hostIP;

		try {	
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();){
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()){
						hostIP = inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {}

		return false;
	}
	
	/**
	 * Accepts exactly six groups split on ':' or '-', such as 00:1A:2B:3C:4D:5E; any other count
	 * or a non-hex group throws IllegalArgumentException.
	 */
	private static byte[] parseMacAddress(String macStr) {
		byte[] bytes = new byte[6];
		String[] hex = macStr.split("(\\:|\\-)");
		if (hex.length != 6) {
			throw new IllegalArgumentException("Invalid MAC address.");
		}
		try {
			for (int i = 0; i < 6; i++) {
				// The int is cast to a byte, so a group above FF keeps only its low eight bits.
				bytes[i] = (byte) Integer.parseInt(hex[i], 16);
			}
		}catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid hex digit in MAC address.");
		}
		return bytes;
	}
	
	public static String getBroadcastAddress(Context ctx){
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		int ip = wm.getConnectionInfo().getIpAddress();
		
		// The last octet is the int's top byte: addresses ending in 128-255 are negative.
		if(ip != 0){
			return String.format("%d.%d.%d.255", 
				(ip & 0xff),
				(ip >> 8 & 0xff),
				(ip >> 16 & 0xff));			
		}

		return null;		
	}
	
	/**
	 * Returns the resolved address as text, or null with a logged warning when the name cannot be
	 * resolved.
	 */
	private static String resolveHostAddress(String hostName){
		InetAddress inetAddress = null;
		try
		{
			inetAddress = InetAddress.getByName(hostName);
		}
		catch (UnknownHostException exception)
		{
			Log2.warn(TAG, "The IP address cannot be resolved for " + hostName);
		}
		return inetAddress != null ? inetAddress.getHostAddress() : null;
	}
}
