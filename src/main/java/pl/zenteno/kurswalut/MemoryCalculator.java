package pl.zenteno.kurswalut;

public interface MemoryCalculator {
}
