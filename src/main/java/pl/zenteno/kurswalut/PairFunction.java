package pl.zenteno.kurswalut;

public interface PairFunction<T, R> {
}
