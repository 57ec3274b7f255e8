package compose.widgets

import androidx.compose.runtime.ProduceStateScope
import kotlin.time.DurationUnit
import kotlin.time.measureTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Computes the suggestions for the given input on the default dispatcher,
 * publishes them and prints how long that took.
 */
internal class SuggestedValuesProducer<T>(
    private val autoSuggest: suspend (String) -> List<T>,
    private val autoSuggestInput: String,
) : suspend (ProduceStateScope<List<T>?>) -> Unit {
    /**
     * The result is published to the state before the timing is printed, so the log line never
     * holds back the new suggestions.
     */
    override suspend fun invoke(scope: ProduceStateScope<List<T>?>) {
        // Running off the main dispatcher keeps slow suggestion lookups from blocking the UI
        // thread.
        withContext(Dispatchers.Default) {
            // Only the lookup and the publishing are timed; the line is printed after both.
            measureTime {
                // If autoSuggest throws, the state keeps its previous value and nothing is
                // printed.
                scope.value = autoSuggest(autoSuggestInput)
            }.let {
                // Whole milliseconds, for example: Autosuggest for "ab" took 12ms.
                println("Autosuggest for \"$autoSuggestInput\" took ${it.toString(DurationUnit.MILLISECONDS)}")
            }
        }
    }
}
