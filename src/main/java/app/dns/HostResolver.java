package app.dns;

import java.net.InetAddress;
import java.util.List;

/**
 * The resolver a caller hands to GlobalManager: a DnsResolver under the name the volley side uses.
 */
public interface HostResolver extends DnsResolver
{
    public List<InetAddress> lookup(String host);
}
