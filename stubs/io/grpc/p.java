package io.grpc;

/**
 * Stand-in for the abstract type ForwardingDelegate extends (grpc has no such class): the three
 * calls it forwards and the listener type it takes.
 */
public abstract class p {
    public abstract boolean b();

    public abstract void c(Status status);

    public abstract void d(g listener);

    public abstract static class g {
    }
}
