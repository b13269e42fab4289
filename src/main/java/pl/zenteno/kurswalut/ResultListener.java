/*
 * Callback interface that receives a raw List of datasets together with a LoadResult in one
 * onResult call.
 */
package pl.zenteno.kurswalut;

import java.util.List;

public interface ResultListener {

    void onResult(List datasets, LoadResult loadResult);

}
