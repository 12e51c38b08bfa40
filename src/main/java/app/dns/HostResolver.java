package app.dns;

import java.net.InetAddress;
import java.util.List;

public interface HostResolver
{
    public List<InetAddress> lookup(String host);
}
