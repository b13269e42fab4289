package pl.zenteno.kurswalut;

/**
 * Maps an input value to an output value. The input and output types do not need to be the same.
 */
public interface ValueMapper<F, T> {

    /**
     * Applies the mapping to the {@code input} value.
     *
     * @param input the input value of type {@code F}
     * @return an output value of type {@code T}
     */
    T apply(F input);

    /**
     * Redeclaring equals adds no obligation beyond the contract of Object.equals.
     */
    @Override
    boolean equals(Object object);

}
