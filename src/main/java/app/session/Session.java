/*
 * Groups four ad.events interfaces and adds getRewardStore, which returns a Settings instance.
 */
package app.session;

import ad.events.Settings;

public interface Session
    extends ad.events.EventRepository,
        ad.events.AdRepository,
        ad.events.ConfigSource,
        ad.events.Reporter {
    public Settings getRewardStore();
}
