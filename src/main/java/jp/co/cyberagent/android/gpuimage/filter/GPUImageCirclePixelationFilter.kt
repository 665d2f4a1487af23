/*
 * Produces a dot-style pixelation. The image is divided into square cells twice the pixel uniform
 * wide. A fragment inside the circle inscribed in its cell takes the color sampled at the cell's
 * center, and a fragment outside that circle turns white but keeps its own alpha. All the work is
 * in the fragment shader below, whose source goes to GPUImageShaderPixelationFilter through the
 * constructor.
 */
package jp.co.cyberagent.android.gpuimage.filter

class GPUImageCirclePixelationFilter :
        GPUImageShaderPixelationFilter(PIXELATION_FRAGMENT_SHADER) {
    companion object {
        /**
         * Fully transparent fragments become transparent black, and a pixel of 1 or less passes
         * the texture through unchanged. Otherwise the coordinate is divided by the width and
         * height factors. With pixel 4, an x of 13 falls in column floor(13/8)=1, whose center is
         * 4+8=12. That center is multiplied back by the factor before sampling.
         */
        const val PIXELATION_FRAGMENT_SHADER = """
                precision highp float;
                varying vec2 textureCoordinate;
                uniform float imageWidthFactor;
                uniform float imageHeightFactor;
                uniform sampler2D inputImageTexture;
                uniform float pixel;
                void main() {
                    vec4 orgColor = texture2D(inputImageTexture, textureCoordinate);
                    if(orgColor.a<=0.0){
                        gl_FragColor = vec4(0.0);    
                    }else if(pixel <= 1.0){
                        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);
                    }else{
                          
                        vec2 uv  = textureCoordinate.xy;
                        float x = uv.x / imageWidthFactor;
                        float y = uv.y / imageHeightFactor;
                        float radius = pixel;
                        if(radius <= 1.0){
                            gl_FragColor = texture2D(inputImageTexture, textureCoordinate);
                        }else{
              
                            float col = floor(x / (radius *2.0));
                                                  
                            float row = floor(y / (radius *2.0));
                            float cx = radius + radius * col * 2.0;
                            float cy = radius + radius * row * 2.0;
                            float distance = distance(vec2(x, y), vec2(cx, cy));
                            if(distance < radius){
                                gl_FragColor = texture2D(inputImageTexture, vec2(cx * imageWidthFactor, cy * imageHeightFactor));
                            }else{
                                gl_FragColor = vec4(1.0,1.0,1.0,orgColor.a);
                            }

                        }
                    }
                   
                    
                }
            """
    }
}
