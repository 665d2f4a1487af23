package unnamed

internal abstract class AudioTransform {
    // Reads samples from input and writes the transformed values into output.
    abstract fun transform(input: DoubleArray, input_offset: Int, samples: Int, direction: Byte, scale: Double, output: DoubleArray, output_offset: Int)

    companion object {
        // One shared instance, created when the companion is first loaded.
        val DEFAULT: RowNormalizer = RowNormalizer()
    }
}
