/*
 * A GPUImage renderer that draws one bitmap through a chromatic shift filter. The constructor
 * turns the option index into a shift strength and hands the filter to the base renderer. The
 * filter writes that strength into the shader's shift uniform once its program is initialized. The
 * shader reads red, green and blue from three horizontally offset points.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Draws the bitmap with its red, green and blue channels shifted apart, further the higher the
 * option index (the same offsets as the colour matrix version in JOS_BARLW_FilterHelper).
 */
public class JOS_BARLW_CustomOpenGLRenderer extends GPUImageRenderer {

    /**
     * Texture coordinates run from 0 to 1 across the image, so with shift 1 red comes from 0.3% of
     * the width to the left, green from 0.2% to the right and blue from 0.6% to the right. Alpha
     * comes from the unshifted sample.
     */
    private static final String CHROMATIC_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float shift;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    color.r = texture2D(inputImageTexture, textureCoordinate - vec2(0.003 * shift, 0.0)).r;\n"
            + "    color.g = texture2D(inputImageTexture, textureCoordinate + vec2(0.002 * shift, 0.0)).g;\n"
            + "    color.b = texture2D(inputImageTexture, textureCoordinate + vec2(0.006 * shift, 0.0)).b;\n"
            + "    gl_FragColor = color;\n"
            + "}";

    public JOS_BARLW_CustomOpenGLRenderer(Context context, Bitmap bitmap, Integer selectedOptionIndex) {
        // The index is divided by 15 as a float. Index 15 gives shift 1, and index 0 gives shift
        // 0, where all three samples coincide and the image is unchanged. A null index throws when
        // it is unboxed.
        super(new ChromaticFilter(selectedOptionIndex / 15f));
        // The second argument false tells GPUImage not to recycle the bitmap after upload, so the
        // caller can keep using it.
        setImageBitmap(bitmap, false);
    }

    static class ChromaticFilter extends GPUImageFilter {
        private final float shift;

        ChromaticFilter(float shift) {
            super(NO_FILTER_VERTEX_SHADER, CHROMATIC_FRAGMENT_SHADER);
            this.shift = shift;
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            // The uniform can only be looked up after the program is linked, which is why this
            // happens in onInitialized. setFloat queues the value so it is written when the filter
            // next draws.
            setFloat(GLES20.glGetUniformLocation(getProgram(), "shift"), shift);
        }
    }
}
