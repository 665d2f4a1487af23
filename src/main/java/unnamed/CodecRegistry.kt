/*
 * Holds ordered lists of providers, value converters, formatters, parser factories and decoder
 * factories, and answers lookups against them by runtime type. Parsers and decoders are registered
 * as supplier functions that return lists. The registry calls these suppliers in order on first
 * access to parsers or decoders and keeps the flattened result. Builder collects entries in
 * registration order, and build() copies them into a fixed snapshot, while builder() seeds a new
 * Builder from an existing registry so it can be extended. The find methods return the matching
 * index alongside the result, so a caller can resume the search after that index.
 */
package unnamed

import coil3.ImageLoader
import coil3.fetch.SourceFetchResult
import coil3.key.Keyer
import kotlin.reflect.KClass

/**
 * A registry of providers, value converters, formatters, parsers and decoders.
 *
 * @see CodecRegistry.Builder
 */
class CodecRegistry(
    providers: List<ChainableContinuation>,
    valueConverters: List<Pair<Converter2<*, *>, KClass<*>>>,
    formatters: List<Pair<Keyer<*>, KClass<*>>>,
    lazyParsers: List<() -> List<Pair<ResultProvider.Factory<*>, KClass<*>>>>,
    lazyDecoders: List<() -> List<Decoder2.Factory>>,
) {

    val providers = providers
    val valueConverters = valueConverters
    val formatters = formatters
    /**
     * Replaced with an empty list by drainProviders once parsers is first read, so the suppliers
     * are not held afterwards; the cached lazy value means it is never read again.
     */
    private var lazyParsers = lazyParsers

    /**
     * Computed once on first access by calling every supplier in lazyParsers in registration
     * order; suppliers returning [A] and [B, C] give [A, B, C].
     */
    val parsers: List<Pair<ResultProvider.Factory<*>, KClass<*>>> by lazy { drainProviders() }

    private var lazyDecoders = lazyDecoders

    /**
     * Built the same way from lazyDecoders on first access, so decoder suppliers run at most once
     * per registry.
     */
    val decoders: List<Decoder2.Factory> by lazy { drainDecoders() }

    constructor() : this(emptyList(), emptyList(), emptyList(), emptyList(), emptyList())

    fun builder(): Builder = Builder(this)

    class Builder() {
        val providers = mutableListOf<ChainableContinuation>()
        val valueConverters = mutableListOf<Pair<Converter2<*, *>, KClass<*>>>()
        val formatters = mutableListOf<Pair<Keyer<*>, KClass<*>>>()
        val lazyParsers = mutableListOf<() -> List<Pair<ResultProvider.Factory<*>, KClass<*>>>>()
        val lazyDecoders = mutableListOf<() -> List<Decoder2.Factory>>()

        // Reading registry.parsers and registry.decoders forces the source registry to run its
        // suppliers; each resulting entry is rewrapped as a one-element supplier, so the new
        // registry keeps the same order.
        constructor(registry: CodecRegistry) : this() {
            providers += registry.providers
            valueConverters += registry.valueConverters
            formatters += registry.formatters
            lazyParsers += registry.parsers.map { { listOf(it) } }
            lazyDecoders += registry.decoders.map { { listOf(it) } }
        }
        // Appends after existing decoders, and findDecoderFrom tries earlier entries first, so
        // this factory runs only if those decline.
        fun addDecoder(factory: Decoder2.Factory): Builder {
            lazyDecoders.add { listOf(factory) }
            return this
        }

        // The reified T supplies the KClass that findParserFrom checks with isInstance before
        // calling this factory.
        inline fun <reified T : Any> addParser(factory: ResultProvider.Factory<T>): Builder {
            return addParserFor(factory, T::class)
        }

        fun <T : Any> addParserFor(factory: ResultProvider.Factory<T>, type: KClass<T>): Builder {
            lazyParsers.add { listOf(factory to type) }
            return this
        }

        fun addProvider(provider: ChainableContinuation): Builder {
            providers.add(provider)
            return this
        }

        inline fun <reified T : Any> addFormatter(formatter: Keyer<T>): Builder {
            return addFormatterFor(formatter, T::class)
        }

        fun <T : Any> addFormatterFor(formatter: Keyer<T>, type: KClass<T>): Builder {
            formatters += formatter to type
            return this
        }

        inline fun <reified T : Any> addValueConverter(converter: Converter2<T, *>): Builder {
            return addValueConverterFor(converter, T::class)
        }

        fun <T : Any> addValueConverterFor(converter: Converter2<T, *>, type: KClass<T>): Builder {
            valueConverters += converter to type
            return this
        }

        fun addLazyDecoders(function: () -> List<Decoder2.Factory>): Builder {
            lazyDecoders += function
            return this
        }

        fun addLazyParsers(function: () -> List<Pair<ResultProvider.Factory<*>, KClass<*>>>): Builder {
            lazyParsers += function
            return this
        }

        /** Create a new [CodecRegistry] instance. */
        fun build(): CodecRegistry {
            // Copies each list so later Builder calls do not change the built registry; the
            // supplier functions are shared, not invoked here.
            return CodecRegistry(
                providers = providers.toList(),
                valueConverters = valueConverters.toList(),
                formatters = formatters.toList(),
                lazyParsers = lazyParsers.toList(),
                lazyDecoders = lazyDecoders.toList(),
            )
        }
    }

    /**
     * Tries formatters in registration order and returns the first non-null key from one whose
     * type matches; null if none match or all return null. A String value reaches an Any formatter
     * registered later only if the String formatter returns null.
     */
    fun formatValue(value: Any, request: coil3.request.Options): String? {
        formatters.forEach { (formatter, type) ->
            if (type.isInstance(value)) {
                // We know this cast is correct because of the isInstance check above.
                @Suppress("UNCHECKED_CAST")
                val key = (formatter as Keyer<Any>).key(value, request)
                if (key != null) return key
            }
        }
        return null
    }

    /**
     * Unlike formatValue, every matching converter runs in turn, each seeing the previous result,
     * and a null return leaves the value unchanged. Because the type check uses the current
     * result, a converter producing type T makes converters registered later for T apply in the
     * same pass.
     */
    fun convertValue(value: Any, request: Options): Any {
        var result = value
        valueConverters.forEach { (converter, type) ->
            if (type.isInstance(result)) {
                // We know this cast is correct because of the isInstance check above.
                @Suppress("UNCHECKED_CAST")
                converter as Converter2<Any, Any>
                result = converter.convert(result, request) ?: result
            }
        }
        return result
    }

    fun findDecoder(
        source: SourceFetchResult,
        request: coil3.request.Options,
        imageLoader: ImageLoader,
    ): Pair<Decoder2, Int>? {
        return findDecoderFrom(source, request, imageLoader, 0)
    }

    /** Searches decoders starting from [startIndex]. */
    fun findDecoderFrom(
        source: SourceFetchResult,
        request: coil3.request.Options,
        imageLoader: ImageLoader,
        startIndex: Int,
    ): Pair<Decoder2, Int>? {
        // A factory's create may return null to decline, and the first non-null decoder wins; the
        // first read of decoders here triggers draining.
        for (index in startIndex until decoders.size) {
            val decoder = decoders[index].create(source, request, imageLoader)
            if (decoder != null) return decoder to index
        }
        return null
    }

    fun findParser(
        value: Any,
        request: Options,
        imageLoader: ImageLoader,
    ): Pair<ResultProvider, Int>? {
        return findParserFrom(value, request, imageLoader, 0)
    }

    /** Searches parsers starting from [startIndex]. */
    fun findParserFrom(
        value: Any,
        request: Options,
        imageLoader: ImageLoader,
        startIndex: Int,
    ): Pair<ResultProvider, Int>? {
        // Passing the returned index plus one as startIndex continues the search past a parser
        // that was already tried.
        for (index in startIndex until parsers.size) {
            val (factory, type) = parsers[index]
            if (type.isInstance(value)) {
                // We know this cast is correct because of the isInstance check above.
                @Suppress("UNCHECKED_CAST")
                val delegate = (factory as ResultProvider.Factory<Any>)
                    .create4(value, request, imageLoader)
                if (delegate != null) return delegate to index
            }
        }
        return null
    }

    private fun drainProviders(): List<Pair<ResultProvider.Factory<*>, KClass<*>>> {
        val list = mutableListOf<Pair<ResultProvider.Factory<*>, KClass<*>>>()
        for (factory in lazyParsers) list += factory()
        lazyParsers = emptyList()
        return list
    }

    private fun drainDecoders(): List<Decoder2.Factory> {
        val list = mutableListOf<Decoder2.Factory>()
        for (factory in lazyDecoders) list += factory()
        lazyDecoders = emptyList()
        return list
    }
}
