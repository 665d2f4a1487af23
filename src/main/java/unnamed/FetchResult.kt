package unnamed

/**
 * What a fetch gives back: an image ([ImageFetchResult]) or a source to decode ([SourceFetchResult]).
 */
interface FetchResult
