package pl.zenteno.kurswalut;

import com.google.common.base.MoreObjects;

import io.grpc.Status;

/**
 * Each override shown passes the call to delegate(). Subclasses choose the target and may override
 * single calls.
 */
public abstract class ForwardingDelegate extends io.grpc.p {

    public abstract io.grpc.p delegate();

    @Override
    public boolean b() {
        return delegate().b();
    }

    @Override
    public void c(Status status) {
        delegate().c(status);
    }

    @Override
    public void d(io.grpc.p.g listener) {
        delegate().d(listener);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("delegate", delegate())
                .toString();
    }
}
