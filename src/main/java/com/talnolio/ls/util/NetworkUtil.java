package com.talnolio.ls.util;

import controllers.routes;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.mvc.Call;
import play.mvc.Http;

/**
 * Utility for network related work.
 *
 */
public class NetworkUtil {

	private static final Logger log = LoggerFactory.getLogger(NetworkUtil.class);

	// Matches the output of Arrays.toString(byte[]) for a six byte MAC address, e.g. "[0, 80, -86, 1, 2, 3]".
	private static final Pattern REGEX_MAC_ADDRESS_CONVERTED_BY_ARRAYS_TO_STR = Pattern.compile("^\\[\\s*([-]?\\d{1,3})\\s*,\\s*([-]?\\d{1,3})\\s*,\\s*([-]?\\d{1,3})\\s*,\\s*([-]?\\d{1,3})\\s*,\\s*([-]?\\d{1,3})\\s*,\\s*([-]?\\d{1,3})\\s*\\]$");

	/**
	 * Array order is the sort priority in getMACAddress. A name's priority is the index of the
	 * first prefix it starts with. A name matching none gets 9 and sorts after all of these.
	 */
	private static final String[] NET_INTERFACE_NAME_PRIORITY = new String[]{"eth", "en", "wlan", "wireless", "rai", "apcli", "br", "lo", "vbox"};

	/**
	 * Each match takes one run of characters that are neither spaces nor commas, after optional
	 * spaces and at most one comma. Empty entries are dropped, e.g. "a,, b" gives "a" and "b".
	 */
	private static final Pattern ADDRESS_COMMA_SEPARATED = Pattern.compile("\\s*\\,?\\s*([^\\s,]+)");

	/**
	 * Case-insensitive prefix test on the name. A null interface or null name counts as not
	 * ethernet.
	 */
	public static boolean isEthernet(NetworkInterface networkInterface)
	{
		if(networkInterface==null)
			return false;
		String origName = networkInterface.getName();
		if(origName==null)
			return false;
		String s = origName.toLowerCase(Locale.ENGLISH);
		return (s.startsWith("eth") || s.startsWith("en"));
	}

	/**
	 * Returns the MAC address of the first network interface that has a non-empty hardware address.
	 * <p>
	 * If sortFoundInterfacesForPriority, the interfaces are ordered by their name prefix so that ethernet comes first;
	 * if no ethernet interface ends up first, the original order is used.
	 *
	 * @return the MAC address as produced by Arrays.toString(byte[]), or null if none was found.
	 */
	public static String getMACAddress(boolean sortFoundInterfacesForPriority)
	{
		try
		{
			// A null enumeration fails on the next line and ends in the catch below, which returns
			// null.
			Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
			List<NetworkInterface> list = new ArrayList<NetworkInterface>();
			while (networks.hasMoreElements())
			{
				list.add(networks.nextElement());
			}
			if(sortFoundInterfacesForPriority)
			{
				// Copy of the enumeration order, taken before sorting so it can be restored.
				NetworkInterface[] backup = list.toArray(new NetworkInterface[list.size()]);
				// Collections.sort is stable, so interfaces of equal priority keep their
				// enumeration order.
				Collections.sort(list, new Comparator<NetworkInterface>() {
					@Override public int compare(NetworkInterface o1, NetworkInterface o2)
					{
						String ni1 = o1.getName().toLowerCase(Locale.ENGLISH);
						String ni2 =  o2.getName().toLowerCase(Locale.ENGLISH);
						int priority1 = 0, priority2 = 0;
						for(String s : NET_INTERFACE_NAME_PRIORITY)
						{
							if(ni1.startsWith(s))
								break;
							priority1++;
						}
						for(String s : NET_INTERFACE_NAME_PRIORITY)
						{
							if(ni2.startsWith(s))
								break;
							priority2++;
						}
						if(priority1==priority2)
							return 0;
						return priority1<priority2 ? -1 : 1;
					}
				});
				if(!list.isEmpty()) {
					NetworkInterface ni = list.get(0);
					// Sorting only affects the result when some name starts with "eth" or "en".
					// Otherwise the whole sort is discarded.
					if(!isEthernet(ni)) // if not eth, then restore the original order
					{
						list.clear();
						Collections.addAll(list, backup);
					}
				}
			}
			for (NetworkInterface network : list)
			{
				byte[] bytes = network.getHardwareAddress();
				// The first interface with a non-empty hardware address wins.
				if(bytes!=null && bytes.length>0)
					return Arrays.toString(bytes);
			}
			return null;
		}
		catch (Exception e)
		{
			// Any failure gives null, the same as finding no address.
			return null;
		}
	}

	/**
	 * Make mac address quite human readable byte string 53:50:67:ab:cd:e1
	 * @param macAddress mac address
	 * @return human readable byte string
	 */
	private static String macAddressToString(byte[] macAddress)
	{
		// Six bytes need 17 characters ("aa:bb:cc:dd:ee:ff"), which fits this capacity.
		StringBuilder result = new StringBuilder(20);
		if (macAddress == null)
		{
			result.append("null");
		}
		else
		{
			for (byte macByte : macAddress)
			{
				if (result.length() > 0)
				{
					result.append(':');
				}

				// Masking turns a signed byte into 0..255, e.g. -86 gives "aa" rather than
				// "ffffffaa".
				String hex = Integer.toHexString(macByte & 0xff);
				// Pads single digits, e.g. 5 gives "05".
				if (hex.length() < 2)
				{
					result.append('0');
				}
				result.append(hex);
			}
		}
		return result.toString();
	}

	/**
	 * One substring of the received string will be taken serving the specified pattern. If pattern will not be served, given string will be returned initially. Otherwise numbers
	 * will be converted into human readable mac address.
	 * @param arrayToStringMac byte array mac address converted to string by the means of Java
	 * @return converted mac address string
	 */
	public static String convertArrayToStringIntoNormalMacIfPossible(String arrayToStringMac)
	{
		if(arrayToStringMac==null)
			return null;

		// Matching uses the trimmed text, but unmatched input is returned untrimmed.
		Matcher matcher = REGEX_MAC_ADDRESS_CONVERTED_BY_ARRAYS_TO_STR.matcher(arrayToStringMac.trim());
		if(matcher.matches())
		{
			try
			{
				byte[] result = new byte[6];
				for (int i = 0; i < 6; i++)
				{
					// Groups allow up to three digits, and the cast keeps only the low 8 bits,
					// e.g. "300" becomes 44.
					result[i] = (byte)Integer.parseInt(matcher.group(i + 1));
				}
				return macAddressToString(result);
			}
			catch (Exception ex)
			{
				return arrayToStringMac;
			}
		}
		return arrayToStringMac;
	}

	/**
	 * Checks that currently has a similar to parameter mac address
	 * @param address passed mac address
	 * @return true if we have a machine with a similar mac address
	 */
	public static boolean hasMACAddress(String address)
	{
		try
		{
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements())
			{
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				byte[] bytes = networkInterface.getHardwareAddress();
				// Note: interface with mac address null can't be verified this way
				if(bytes!=null && bytes.length>0)
				{
					String retrievedMac = Arrays.toString(bytes);
					// Exact string comparison with the Arrays.toString form. A colon form like
					// "53:50:67:ab:cd:e1", or different spacing, never matches.
					if (retrievedMac.equals(address))
					{
						return true;
					}
				}
			}
			return false;
		}
		catch (Exception ignored)
		{
			return false;
		}
	}

	/**
	 * @param interfacesTextListBuffer if null, nothing is written; if not null, text info is written into it
	 */
	public static List<byte[]> collectMacAddresses(boolean ignoreVirtual, StringBuilder interfacesTextListBuffer)
	{
		List<byte[]> result = new ArrayList<byte[]>();
		// One enumeration per nesting level, so sub-interfaces are walked depth-first without
		// recursion.
		Stack<Enumeration<NetworkInterface>> deviceStack = new Stack<Enumeration<NetworkInterface>>();
		try
		{
			Enumeration<NetworkInterface> foundInterfaces = NetworkInterface.getNetworkInterfaces();
			if (foundInterfaces == null)
			{
				log.warn("There is not any detected network interface on the machine");
				return result;
			}
			deviceStack.push(NetworkInterface.getNetworkInterfaces());
		}
		catch (Exception ex)
		{
			log.error("Can't get network interfaces", ex);
			return result;
		}

		while (!deviceStack.isEmpty())
		{
			if (deviceStack.peek().hasMoreElements())
			{
				NetworkInterface networkInterface = deviceStack.peek().nextElement();
				// A skipped interface's sub-interfaces are never pushed or visited.
				if (networkInterface.isVirtual() && ignoreVirtual) { continue; }
				try
				{
					byte[] deviceMacAddress = networkInterface.getHardwareAddress();
					// Only six-byte addresses are collected; hardware addresses of other lengths
					// are ignored.
					if (deviceMacAddress != null && deviceMacAddress.length == 6)
					{
						result.add(deviceMacAddress);
						if(interfacesTextListBuffer != null)
						{
							// A newline goes before every entry except when the buffer is empty.
							// Text already in the caller's buffer therefore gets a separator too.
							if(interfacesTextListBuffer.length() > 0)
								interfacesTextListBuffer.append('\n');
							interfacesTextListBuffer.append(networkInterface.getName()).append(" (").append(networkInterface.getDisplayName()).append("):\t").append(macAddressToString(deviceMacAddress));
						}
					}
				}
				catch (Exception ex)
				{
					log.error("Can't get hardware addresses for a network interface", ex);
				}

				try
				{
					Enumeration<NetworkInterface> foundSubInterfaces = networkInterface.getSubInterfaces();
					// An empty enumeration is harmless; it is popped on the next pass.
					deviceStack.push(foundSubInterfaces);
				}
				catch (Exception ex)
				{
					log.error("Can't get subinterfaces", ex);
				}
			}
			else
			{
				// This level is exhausted, so the walk resumes with the parent's remaining
				// interfaces.
				deviceStack.pop();
			}
		}
		return result;
	}

	public static String getMyUrl()
	{
		// Needs a current Play HTTP context.
		String url = routes.Dashboard.index().absoluteURL(Http.Context.current().request());
		String[] forwarded = Http.Context.current().request().headers().get("X-Forwarded-Proto");
		if(forwarded != null && "https".equals(forwarded[0])) {
			url = StringUtils.replaceOnce(url, "http", "https");
		}
		String strippedUrl = StringUtils.stripEnd(url, "/");
		log.debug("I detected my own url. I think it is: " + strippedUrl);
		return strippedUrl;
	}

	/**
	 * Splits a list of addresses separated by commas and spaces, e.g. "127.0.0.1, ::1".
	 *
	 * @param commaSeparated this address is split into array of strings by using spaces and commas
	 *
	 * @return array of splitted items by space or comma
	 */
	public static String[] parseCommaSeparatedAddresses(String commaSeparated)
	{
		if(commaSeparated == null)
			return null;

		String[] result;
		// Without a comma, the whole trimmed string is one entry even if it contains spaces, e.g.
		// "a b" gives ["a b"].
		if(commaSeparated.indexOf(',')>=0)
		{
			Matcher matcher = ADDRESS_COMMA_SEPARATED.matcher(commaSeparated);
			List<String> list = new ArrayList<String>();
			while(matcher.find())
				list.add(matcher.group(1));
			result = list.toArray(new String[list.size()]);
		}
		else
		{
			result = new String[]{commaSeparated.trim()};
		}
		return result;
	}

	public static boolean isLocalhost(String address)
	{
		// One local entry is enough. Unresolvable entries are logged and skipped.
		String[] addresses = parseCommaSeparatedAddresses(address);
		for(String a : addresses) {
			try {
				if(isThisMyIpAddress(InetAddress.getByName(a))) {
					return true;
				}
			} catch (UnknownHostException ex) {
				log.info("UnknownHostException : [" + a + ']', ex);
			}
		}
		return false;
	}

	public static String determineUrl(Call call) {
		String overriddenHost = System.getProperty("rebel.ls.host");
		if (overriddenHost == null) {
			return call.absoluteURL(Http.Context.current().request());
		} else {
			// With the property set, no request is used, and the URL is built as non-secure for
			// that host.
			return call.absoluteURL(false, overriddenHost);
		}
	}

	/**
	 * Wildcard and loopback addresses count as local without an interface lookup.
	 */
	private static boolean isThisMyIpAddress(InetAddress addr) {
		// Check if the address is a valid special local or loop back
		if (addr.isAnyLocalAddress() || addr.isLoopbackAddress())
			return true;

		// Check if the address is defined on any interface
		try {
			// Non-null only when some interface carries this address.
			return NetworkInterface.getByInetAddress(addr) != null;
		} catch (SocketException e) {
			return false;
		}
	}

}
