/*
 * Supplies GPUImageShaderPixelationFilter, through its constructor, with a fragment shader that
 * redraws the image as a grid of equilateral triangles. Each triangle has sides of pixel units.
 * Every fragment takes the colour sampled at the centroid of the triangle that contains it, so
 * each triangle is filled with one flat colour.
 */
package jp.co.cyberagent.android.gpuimage.filter

class GPUImageTrianglePixelationFilter : GPUImageShaderPixelationFilter(PIXELATION_FRAGMENT_SHADER) {

    companion object {

        /**
         * Fragments with alpha at or below zero become transparent black, and a pixel of 1 or less
         * passes the texture through. Otherwise the coordinates are divided by the width and
         * height factors. Cells are pixel wide and pixel·√3 tall, and the diamond A-B-C-D through
         * the cell's edge midpoints splits each cell into two inner triangles and four corner
         * pieces. Each corner piece joins a piece of the neighbouring cell to form a whole
         * triangle. Slopes compared with tan 60° tell which side of a diamond edge the fragment
         * lies on. Example: pixel 10, x 3, y 2 gives a slope of -(2-0)/(3-5) = 1 < 1.732, so the
         * sample point is (0, 2.887), the centroid of the triangle (-5,0), (5,0), (0,8.66).
         */
        const val PIXELATION_FRAGMENT_SHADER ="""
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
                        if(pixel <= 1.0){
                            gl_FragColor = texture2D(inputImageTexture, textureCoordinate);
                        }else{
                            float width = pixel;
                            float height = pixel * sqrt(3.0);
                            float col = floor(x / width);
                            float row = floor(y / height);
                            float rx = x - col * width;
                            float ry = y - row * height;
                            float cx = 0.0;
                            float cy = 0.0;
                            vec2 A = vec2(0.0, height/2.0);
                            vec2 B = vec2(width/2.0, 0.0);
                            vec2 C = vec2(width, height/2.0);
                            vec2 D = vec2(width/2.0, height);
                            float tanLimit = tan(radians(60.0));
                            if(ry< height /2.0){
                                if(rx < width /2.0){
                                    if(rx==0.0 || -(ry - B.y) / (rx-B.x) < tanLimit){
                                        cx = 0.0;
                                        cy = height/ 6.0;
                                    }else{
                                        cx = width / 2.0;
                                        cy = height   /  3.0 ;
                                    }
                                }else{
                                    if(rx==width || (C.y - ry) / (C.x-rx) > tanLimit){
                                        cx = width;
                                        cy = height/6.0;
                                    }else{
                                        cx = width / 2.0;
                                        cy = height   /  3.0 ;
                                    }  
                             
                                }
                            }else {
                                if(rx < width /2.0){
                                    if(rx==0.0 || (ry - A.y) / (rx-A.x) > tanLimit){
                                        cx = 0.0;
                                        cy = height * 5.0 / 6.0;
                                    }else{
                                        cx = width / 2.0;
                                        cy = height  * 2.0 / 3.0;
                                    }
                                }else{
                                    if(rx==width || -(C.y - ry) / (C.x-rx) < tanLimit){
                                        cx = width / 2.0;
                                        cy = height  * 2.0 / 3.0;
                                    }else{
                                        cx = width ;
                                        cy = height * 5.0 / 6.0;
                                    }  
                             
                                }
                            }
                           
                            cx = cx + col * width;
                            cy = cy + row * height;
                     
                            gl_FragColor = texture2D(inputImageTexture, vec2(cx * imageWidthFactor, cy * imageHeightFactor));
                           

                        }
                    }
                   
                    
                }
            """
    }
}
