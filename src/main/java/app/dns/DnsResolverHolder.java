package app.dns;

import java.util.concurrent.atomic.AtomicReference;

public class DnsResolverHolder {
	private static final AtomicReference<DnsResolver> resolver = new AtomicReference<DnsResolver>(
			null);

	/**
	 * The reference starts as null and nothing in this class sets it, so this returns null.
	 */
	public synchronized static DnsResolver getResolver() {
		return resolver.get();
	}

}
