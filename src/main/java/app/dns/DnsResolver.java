/*
 * Maps a host name to its addresses; AppHttpDns treats a null or empty result as a miss.
 */
package app.dns;

import java.net.InetAddress;
import java.util.List;

public interface DnsResolver {

	List<InetAddress> lookup(String host);

}
