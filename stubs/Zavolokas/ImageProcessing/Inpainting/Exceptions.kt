// Stand-ins for the exceptions of the Zavolokas.ImageProcessing.Inpainting namespace (a .NET
// inpainting library whose steps the app carries in Kotlin); no registry here serves them.
package Zavolokas.ImageProcessing.Inpainting

/** Inpainting was started without an area to fill. */
class InpaintAreaIsNotSetException : RuntimeException()

/** The area to fill is empty. */
class NoAreaToInpaintException : RuntimeException()

/** An image does not have the expected four components. */
class WrongImageFormatException : RuntimeException()

/** An image is too small or of an odd size for the pyramid. */
class WrongImageSizeException : RuntimeException()
