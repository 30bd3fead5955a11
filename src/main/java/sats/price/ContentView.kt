/*
 * Shows a bitcoin price in a chosen currency on a SwiftUI-style screen that skip.ui renders
 * through Compose. Two pickers write the chosen currency into the view model and the price source
 * into saved state. The Refresh button starts a main-actor task that runs updatePrice. updatePrice
 * asks a delegator built from the current source for a conversion and writes the price text and
 * update time back into the view model. body reads those fields to fill the text field and the
 * "Last updated" line, and ComposeContent must swap in the remembered source state before super
 * runs body.
 */
package sats.price

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable

import java.math.BigDecimal

import skip.foundation.Date
import skip.foundation.DateFormatter
import skip.lib.MainActor
import skip.lib.Task
import skip.lib.aserror
import skip.lib.infinity
import skip.ui.Bindable
import skip.ui.Binding
import skip.ui.Button
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ContentMode
import skip.ui.Edge
import skip.ui.EdgeInsets
import skip.ui.Font
import skip.ui.HStack
import skip.ui.HorizontalAlignment
import skip.ui.NavigationStack
import skip.ui.Picker
import skip.ui.State
import skip.ui.Text
import skip.ui.TextAlignment
import skip.ui.TextField
import skip.ui.TextFieldStyle
import skip.ui.UIKeyboardType
import skip.ui.VStack
import skip.ui.View

/**
 * The constructor argument only seeds the price source, because ComposeContent may replace the
 * backing state with a remembered one.
 */
internal class ContentView(priceSource: PriceSource): View {

    /**
     * Reads and writes go through the State wrapper, so a write from the source picker's binding
     * is observed by the UI, and the private setter limits writes to this view.
     */
    internal var priceSource: PriceSource
        get() = _priceSource.wrappedValue
        private set(newValue) {
            _priceSource.wrappedValue = newValue
        }
    /**
     * Seeded from the constructor, then replaced on each composition by the state object kept by
     * rememberSaveable in ComposeContent.
     */
    private var _priceSource: State<PriceSource> = State(priceSource)

    internal var satsViewModel: SatsViewModel
        get() = _satsViewModel.wrappedValue
        private set(newValue) {
            _satsViewModel.wrappedValue = newValue
        }
    /**
     * A fresh SatsViewModel is made for each ContentView instance, and ComposeContent restores
     * only the price source, not this model.
     */
    private var _satsViewModel: Bindable<SatsViewModel> = Bindable(SatsViewModel())

    /**
     * Built for each use from the current price source, so it follows changes made through the
     * source picker.
     */
    private val priceFetcherDelegator get() = PriceFetcherDelegator(priceSource)

    /**
     * One formatter per view, set by init to short date and short time styles before body can use
     * it.
     */
    internal val dateFormatter = DateFormatter()
    init {
        dateFormatter.dateStyle = DateFormatter.Style.short
        dateFormatter.timeStyle = DateFormatter.Style.short
    }

    /**
     * Runs on the main actor because it writes view model state that the body reads. A failed
     * fetch and a missing price both clear the price text and leave the update time as it was.
     */
    internal suspend fun updatePrice(): Unit = MainActor.run {
        try {
            // Going through the getter builds a delegator for the source selected at the time of
            // this call, and the currency is read at the same moment.
            val btcToCurrency: BigDecimal? = priceFetcherDelegator.convertBTC(satsViewModel.selectedCurrency)
            if (btcToCurrency == null) {
                satsViewModel.btcToCurrencyString = ""
                // No price available: leave the last update time untouched
                return@run
            }
            // BigDecimal.toString keeps the value's scale, so a price of 65000.50 is shown as
            // 65000.50, not 65000.5.
            satsViewModel.btcToCurrencyString = btcToCurrency.toString()
        } catch (error: Throwable) {
            error.aserror()
            satsViewModel.btcToCurrencyString = ""
            // The fetch failed: leave the last update time untouched
            return@run
        }
        // Reached after a success only, never after a caught error or a null price.
        satsViewModel.lastUpdated = Date.now
    }

    /**
     * Builds a navigation stack holding one centered column: a row with both pickers, the price
     * field with its update time, and the Refresh button.
     */
    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            NavigationStack { ->
                ComposeBuilder { composectx: ComposeContext ->
                    VStack(alignment = HorizontalAlignment.center) { ->
                        ComposeBuilder { composectx: ComposeContext ->
                            HStack { ->
                                ComposeBuilder { composectx: ComposeContext ->
                                    Picker("", selection = Binding({ satsViewModel.selectedCurrency }, { it -> satsViewModel.selectedCurrency = it })) { ->
                                        ComposeBuilder { composectx: ComposeContext ->
                                            satsViewModel.availableCurrencies.forEach { currency ->
                                                Text(currency.identifier).tag(currency).Compose(composectx)
                                            }
                                            ComposeResult.ok
                                        }
                                    }.Compose(composectx)

                                    // Changing the source here only changes which source the next
                                    // refresh uses; it does not start a fetch by itself.
                                    Picker("", selection = Binding({ priceSource }, { it -> priceSource = it })) { ->
                                        ComposeBuilder { composectx: ComposeContext ->
                                            PriceSource.allCases.forEach { source ->
                                                Text(source.displayName).tag(source).Compose(composectx)
                                            }
                                            ComposeResult.ok
                                        }
                                    }.Compose(composectx)
                                    ComposeResult.ok
                                }
                            }.Compose(composectx)

                            VStack { ->
                                ComposeBuilder { composectx: ComposeContext ->
                                    TextField("", text = Binding({ satsViewModel.btcToCurrencyString }, { it -> satsViewModel.btcToCurrencyString = it }))
                                        .textFieldStyle(TextFieldStyle.roundedBorder)
                                        .padding(Edge.Set.horizontal)
                                        .keyboardType(UIKeyboardType.decimalPad)
                                        .font(Font.callout)
                                        .multilineTextAlignment(TextAlignment.center)
                                        .aspectRatio(1.0, ContentMode.fit)
                                        .padding()
                                        .Compose(composectx)

                                    // Shows the time of the last refresh that produced a price,
                                    // not the time the price itself was quoted.
                                    Text("Last updated: " + dateFormatter.string(satsViewModel.lastUpdated))
                                        .fontWeight(Font.Weight.ultraLight)
                                        .frame(maxWidth = Double.infinity)
                                        .padding(EdgeInsets(top = 1.0, leading = 33.0, bottom = 1.0, trailing = 0.0))
                                        .Compose(composectx)
                                    ComposeResult.ok
                                }
                            }.Compose(composectx)

                            VStack(alignment = HorizontalAlignment.center, spacing = 10.0) { ->
                                ComposeBuilder { composectx: ComposeContext ->
                                    Button("Refresh", action = { Task(isMainActor = true) { -> updatePrice() } })
                                        .font(Font.title2.bold())
                                        .aspectRatio(2.0, ContentMode.fit)
                                        .Compose(composectx)
                                    ComposeResult.ok
                                }
                            }.Compose(composectx)
                            ComposeResult.ok
                        }
                    }
                    .navigationTitle("Sats Price")
                    .toolbar { ->
                        ComposeBuilder { composectx: ComposeContext ->
                            Button("Info", systemImage = "info.circle", action = { })
                                .foregroundColor(Color.gray)
                                .disabled(true)
                                .Compose(composectx)
                            ComposeResult.ok
                        }
                    }
                    .Compose(composectx)
                    ComposeResult.ok
                }
            }.Compose(composectx)
        }
    }

    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        // Keep the price source state across recompositions and configuration changes
        val rememberedpriceSource by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<PriceSource>, Any>) { mutableStateOf(_priceSource) }
        // This must come before super.ComposeContent, which renders body, so that body reads the
        // remembered source instead of the one built from the constructor argument.
        _priceSource = rememberedpriceSource

        super.ComposeContent(composectx)
    }

    companion object {
    }
}
