package app.dns;

import java.util.concurrent.atomic.AtomicReference;

public class DnsResolverHolder {
	private static final AtomicReference<DnsResolver> resolver = new AtomicReference<DnsResolver>(
			null);

	/**
	 * Null until setResolver is called (HttpDnsConfig.init sets the app's HTTP-DNS).
	 */
	public synchronized static DnsResolver getResolver() {
		return resolver.get();
	}

	public synchronized static void setResolver(DnsResolver dnsResolver) {
		resolver.set(dnsResolver);
	}

}
