package com.norveza.y4.view.opengl.model;

import com.athena.android.sdk.DataObject;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The GL view's overlays: selected lines or sentences in copy mode, the lines read aloud, the
 * shadow at a sliding page's edge, and in auto scroll the split between the next page (above the
 * scroll line) and the current one (below), with a shadow under the line.
 */
public class ShadowModel {
    /** The shadow band, as a share of the view. */
    private static final float SHADOW_SHARE = 0.03f;

    private float offsetX;
    private float offsetY;
    private boolean landscape;
    private int length;
    private int shadowLength;
    private int autoScrollLength;
    private float autoScrollLine;

    public void initBuffers() {
        length = 0;
        shadowLength = 0;
        autoScrollLength = 0;
        autoScrollLine = 0;
    }

    public void setTextureOffset(float yoffset, float xoffset, boolean landscape) {
        offsetY = yoffset;
        offsetX = xoffset;
        this.landscape = landscape;
    }

    public FloatBuffer createLineBuffer(ArrayList<DataObject.AthLine> lines, int viewWidth, int viewHeight) {
        Quads quads = new Quads(lines.size());
        for (DataObject.AthLine line : lines) {
            quads.addPixels(line.startX, line.startY, line.endX, line.endY, viewWidth, viewHeight, 0);
        }
        return keep(quads);
    }

    public FloatBuffer createSentenceBuffer(ArrayList<DataObject.AthSentenceStruct> sentences,
                                            int viewWidth, int viewHeight) {
        List<DataObject.AthRectArea> rects = new ArrayList<DataObject.AthRectArea>();
        for (DataObject.AthSentenceStruct sentence : sentences) {
            rects.addAll(sentence.lineRects);
        }
        return createVoiceBuffer(rects, false, viewWidth, viewHeight, 0);
    }

    /** While the finger glides the lines follow it by scrollOffset; at rest they stay in place. */
    public FloatBuffer createVoiceBuffer(List<DataObject.AthRectArea> areas, boolean gliding,
                                         int viewWidth, int viewHeight, float scrollOffset) {
        Quads quads = new Quads(areas.size());
        float dy = gliding ? scrollOffset : 0;
        for (DataObject.AthRectArea area : areas) {
            quads.addPixels(area.startX, area.startY, area.endX, area.endY, viewWidth, viewHeight, dy);
        }
        return keep(quads);
    }

    private FloatBuffer keep(Quads quads) {
        length = quads.vertexCount();
        return quads.toBuffer();
    }

    /** Voice reading starts with no highlight. */
    public void prepareVoice() {
        length = 0;
    }

    public int getLength() {
        return length;
    }

    /** A band to the right of the sliding page's edge, given as a share of the width. */
    public FloatBuffer createSmoothShadow(int viewWidth, float edgeShare) {
        float x = Math.max(0, Math.min(1, edgeShare)) * 2 - 1;
        Quads quads = new Quads(1).add(x, 1, x + SHADOW_SHARE * 2, -1, 0, 0, 1, 1);
        shadowLength = quads.vertexCount();
        return quads.toBuffer();
    }

    /** The band under the auto-scroll line, scrollOffset pixels from the top. */
    public FloatBuffer createAutoScrollShadow(int viewHeight, float scrollOffset) {
        autoScrollLine = Math.max(0, Math.min(1, scrollOffset / Math.max(viewHeight, 1)));
        float y = 1 - autoScrollLine * 2;
        Quads quads = new Quads(1).add(-1, y, 1, y - SHADOW_SHARE * 2, 0, 0, 1, 1);
        shadowLength = quads.vertexCount();
        return quads.toBuffer();
    }

    public int getShadowLength() {
        return shadowLength;
    }

    /**
     * Above the auto-scroll line the next page's top, below it the current page's rest; a
     * landscape view shows the image without its horizontal offset.
     */
    public FloatBuffer createAutoScrollBuffer(boolean landscape) {
        float y = 1 - autoScrollLine * 2;
        float u1 = landscape ? 1 : 1 - offsetX;
        Quads quads = new Quads(2)
                .add(-1, 1, 1, y, 0, offsetY, u1, offsetY + autoScrollLine * (1 - offsetY))
                .add(-1, y, 1, -1, 0, autoScrollLine, u1, 1);
        autoScrollLength = quads.vertexCount();
        return quads.toBuffer();
    }

    public int getAutoScrollLength() {
        return autoScrollLength;
    }

    /** The part of the page already turned in automatic simulation turning: down to the line. */
    public FloatBuffer createAutoSimulateBuffer(int viewHeight, float scrollOffset) {
        autoScrollLine = Math.max(0, Math.min(1, scrollOffset / Math.max(viewHeight, 1)));
        return new Quads(1).add(-1, 1, 1, 1 - autoScrollLine * 2, 0, 0, 1, autoScrollLine).toBuffer();
    }

    /** A new automatic turn starts from the top of the page. */
    public void resetAutoSimulation() {
        autoScrollLine = 0;
    }
}
