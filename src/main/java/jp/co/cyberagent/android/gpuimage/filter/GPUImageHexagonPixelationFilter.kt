/*
 * Produces a hexagonal pixelation: each fragment takes the color sampled at the nearest point of a
 * lattice of hexagon centers sized by the pixel uniform, so the output is made of flat-colored
 * cells. The fragment shader below does all the work and goes to GPUImageShaderPixelationFilter
 * through the constructor. A pixel of 1 or less leaves the texture unchanged.
 */
package jp.co.cyberagent.android.gpuimage.filter

class GPUImageHexagonPixelationFilter :
    GPUImageShaderPixelationFilter(
        PIXELATION_FRAGMENT_SHADER,
    ) {
    /**
     * The lattice repeats over rectangles 3*hexWidth wide and 2*hexHeight tall, so integer
     * division finds a fragment's rectangle and only eight local centers are tested. Each side
     * edge has three centers, at 0, hexHeight and 2*hexHeight. The middle column has two, shifted
     * down by half a hexHeight.
     */
    companion object {
        /**
         * With pixel 2, hexWidth is 4 and hexHeight is about 6.93, so a rectangle is 12 by about
         * 13.86, and an x of 13 lies in column 1 at local rx 1. The loop keeps the closest center
         * but stops at the first one nearer than hexHeight/2. The chosen center is shifted back by
         * the rectangle origin and multiplied by the factors before sampling.
         */
        const val PIXELATION_FRAGMENT_SHADER = """
                precision highp float;
                varying vec2 textureCoordinate;
                uniform float imageWidthFactor;
                uniform float imageHeightFactor;
                uniform sampler2D inputImageTexture;
                uniform float pixel;
                void main() {
                    if(pixel <= 1.0){
                        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);
                    }else{
                        vec2 uv  = textureCoordinate.xy;
                        float x = uv.x / imageWidthFactor;
                        float y = uv.y / imageHeightFactor;
                        float hexWidth = pixel * 2.0;
                        float hexHeight = pixel * 2.0 * sqrt(3.0);
                        float splitRectWidth = 3.0 * hexWidth;
                        float splitRectHeight = 2.0 * hexHeight;
                        int col = int(x / splitRectWidth);
                        int row = int(y / splitRectHeight);
                        float splitRectStartX = float(col) * splitRectWidth;
                        float splitRectStartY = float(row) * splitRectHeight;
                        vec2 centerList[8];
                        centerList[0] = vec2(0.0, 0.0);
                        centerList[1] = vec2(0.0, hexHeight);
                        centerList[2] = vec2(0.0, hexHeight * 2.0);
                        
                        centerList[3] = vec2(hexWidth * 3.0 / 2.0, hexHeight / 2.0);
                        centerList[4] = vec2(hexWidth * 3.0 / 2.0, hexHeight * 3.0 / 2.0);
                        
                        centerList[5] = vec2(hexWidth * 3.0, 0.0);
                        centerList[6] = vec2(hexWidth * 3.0, hexHeight);
                        centerList[7] = vec2(hexWidth * 3.0, hexHeight * 2.0);
                        float rx = x - splitRectStartX;
                        float ry = y - splitRectStartY;
                        float minDistanceLimit = hexHeight / 2.0;
                        float minDistance = 10000.0;
                        vec2 minCenter = vec2(0.0, 0.0);
                        for(int i = 0; i < 8; i++){
                             
                            vec2 center = centerList[i];
                            float distance = distance(vec2(rx, ry), center);
                            if(distance < minDistanceLimit){
                                minDistance = distance;
                                minCenter = center;
                                break;
                            }else if(distance < minDistance){
                                minDistance = distance;
                                minCenter = center;
                            }
                        }
                        float cx = minCenter.x + splitRectStartX;
                        float cy = minCenter.y + splitRectStartY;
                        gl_FragColor = texture2D(inputImageTexture, vec2(cx * imageWidthFactor, cy * imageHeightFactor));   
                    }
                   
                    
                }
            """
    }
}
