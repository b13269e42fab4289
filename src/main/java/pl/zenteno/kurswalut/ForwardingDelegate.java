/*
 * A gRPC load balancer that passes resolved addresses, resolution errors and the
 * empty-address-list query to the balancer returned by delegate(), and names that delegate in
 * toString.
 */
package pl.zenteno.kurswalut;

import com.google.common.base.MoreObjects;

import io.grpc.LoadBalancer;
import io.grpc.Status;

public abstract class ForwardingDelegate extends LoadBalancer {

    /**
     * Called again on every forwarded call, so a subclass may return a different balancer over
     * time.
     */
    public abstract LoadBalancer delegate();

    @Override
    public boolean canHandleEmptyAddressListFromNameResolution() {
        return delegate().canHandleEmptyAddressListFromNameResolution();
    }

    @Override
    public void handleNameResolutionError(Status status) {
        delegate().handleNameResolutionError(status);
    }

    @Override
    public void handleResolvedAddresses(ResolvedAddresses resolvedAddresses) {
        delegate().handleResolvedAddresses(resolvedAddresses);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("delegate", delegate())
                .toString();
    }
}
