/*
 * Builds a component that adds one empty HeartBeatConsumer to the HeartBeatConsumer set.
 */
package heartbeat;

import components.Component;

public abstract class HeartBeatComponent {
    public static Component createComponent() {
        return Component.intoSet(new HeartBeatConsumer() {
        }, HeartBeatConsumer.class);
    }
}
