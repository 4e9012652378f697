/*
 * HUD layer that draws a horizontal bar: a background rectangle, a progress rectangle over it and
 * four frame lines, all built from one position and size. setProgress takes a percentage, turns it
 * into a width with a pixels-per-percent ratio fixed at construction, and recolours the bar by
 * band. The bar hides itself at exactly 100 and shows again on any other value. Colours start from
 * the game's energy-bar constants and can be replaced with the setters.
 */
package com.selvovel.cloud.zombie.survivor.utils;

import com.selvovel.cloud.zombie.survivor.constants.GameConstants;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

public class ProgressBar extends HUD
{
        /**
         * Thickness shared by all four frame lines.
         */
        private static final float FRAME_LINE_WIDTH = 2f;
       
        private final Rectangle mBackgroundRectangle, mProgressRectangle;
        /**
         * Filled in the constructor as top, right, bottom and left edges, going clockwise from the
         * top-left corner.
         */
        private final Line[] mFrameLines = new Line[4];
        private final float mPixelsPerPercentRatio;
       
        public ProgressBar(final Camera pCamera, final float pX, final float pY, final float pWidth, final float pHeight, final VertexBufferObjectManager vertexBufferObjectManager)
        {
                super.setCamera(pCamera);
               
                /* Create the background rectangle and the frame lines. */
                this.mBackgroundRectangle = new Rectangle(pX, pY, pWidth, pHeight, vertexBufferObjectManager);
                this.mFrameLines[0] = new Line(pX, pY, pX + pWidth, pY, FRAME_LINE_WIDTH, vertexBufferObjectManager);
                this.mFrameLines[1] = new Line(pX + pWidth, pY, pX + pWidth, pY + pHeight, FRAME_LINE_WIDTH, vertexBufferObjectManager);
                this.mFrameLines[2] = new Line(pX + pWidth, pY + pHeight, pX, pY + pHeight, FRAME_LINE_WIDTH, vertexBufferObjectManager);
                this.mFrameLines[3] = new Line(pX, pY + pHeight, pX, pY, FRAME_LINE_WIDTH, vertexBufferObjectManager);
               
                /* Create the progress rectangle. */
                this.mProgressRectangle = new Rectangle(pX, pY, pWidth, pHeight, vertexBufferObjectManager);
               
                // Attach order is draw order: background first, progress over it, frame lines on
                // top so the fill never covers the border.
                super.attachChild(this.mBackgroundRectangle);
                super.attachChild(this.mProgressRectangle);
                for(int i=0; i<this.mFrameLines.length; i++)
                        super.attachChild(this.mFrameLines[i]);
               
                // Pixels per percent point; for example a 200-pixel-wide bar gives 2, so progress
                // 30 draws a 60-pixel fill.
                this.mPixelsPerPercentRatio = pWidth / 100f;
                
                this.setBackColor(GameConstants.ENERGY_BAR_BACK_COLOR);
                this.setProgressColor(GameConstants.ENERGY_BAR_PROGRESS_COLOR);
                this.setFrameColor(GameConstants.ENERGY_BAR_FRAME_COLOR);
        }
       
        /** Note: ranges are from [0.0f, 1.0f] */
        public void setBackColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
                this.mBackgroundRectangle.setColor(pRed, pGreen, pBlue, pAlpha);
        }
        /** Note: ranges are from [0.0f, 1.0f] */
        public void setFrameColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
                for(int i=0; i<this.mFrameLines.length; i++)
                        this.mFrameLines[i].setColor(pRed, pGreen, pBlue, pAlpha);
        }
        /** Note: ranges are from [0.0f, 1.0f] */
        public void setProgressColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
                this.mProgressRectangle.setColor(pRed, pGreen, pBlue, pAlpha);
        }
       
        public void setBackColor(final Color color) {
                this.mBackgroundRectangle.setColor(color);
        }
        public void setFrameColor(final Color color) {
                for(int i=0; i<this.mFrameLines.length; i++)
                        this.mFrameLines[i].setColor(color);
        }
        public void setProgressColor(final Color color) {
                this.mProgressRectangle.setColor(color);
        }
       
        public void setProgress(final float pProgress)
        {
                // Only an exact 100 hides the bar; any other value, such as 99.9 or 120, makes it
                // visible.
                if(pProgress == 100F)
                        this.setVisible(false);
                else if(!this.isVisible())
                        this.setVisible(true);
               
                // Negative progress collapses the fill to zero width and leaves its colour as it
                // was.
                if(pProgress < 0)
                        this.mProgressRectangle.setWidth(0);
                else   
                {
                	// Bands: below 25 uses the critical colour, 25 up to under 50 the bad colour,
                	// 50 and above the normal colour; for example 30 gives the bad colour.
                	if(pProgress<25) {
                		setProgressColor(GameConstants.ENERGY_BAR_CRITICAL_PROGRESS_COLOR);
                	}
                	else if (pProgress<50)
                	{
                		setProgressColor(GameConstants.ENERGY_BAR_BAD_PROGRESS_COLOR);
                	}
                	else {
                		setProgressColor(GameConstants.ENERGY_BAR_PROGRESS_COLOR);
                	}
                	
                	// The width is recomputed from the ratio on every call, so it depends only on
                	// the latest progress value.
                	this.mProgressRectangle.setWidth(this.mPixelsPerPercentRatio * pProgress);
                }
        }
}
