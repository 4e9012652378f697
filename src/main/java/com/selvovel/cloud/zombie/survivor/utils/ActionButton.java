/*
 * Tiled sprite used as an action button: setButtonType stores the action type and picks the tile
 * frame to show for it, so the stored type and the visible frame change together.
 */
package com.selvovel.cloud.zombie.survivor.utils;

import org.andengine.entity.sprite.TiledSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ActionButton extends TiledSprite
{

	public ActionButton(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
	}

	private ActionButtonType buttonType = ActionButtonType.NONE;
	
	public ActionButtonType getButtonType() {
		return buttonType;
	}

	public void setButtonType(ActionButtonType buttonType) {
		this.buttonType = buttonType;
		
		// ANTIDOTE, SHARE_ANTIDOTE and anything else (NONE via default) all show tile 0,
		// SHARE_AMMO shows tile 1 and FOLLOW shows tile 2.
		switch(buttonType)
		{
			case ANTIDOTE:
				setCurrentTileIndex(0);
			break;
			case FOLLOW:
				setCurrentTileIndex(2);
			break;
			case SHARE_AMMO:
				setCurrentTileIndex(1);
			break;
			case SHARE_ANTIDOTE:
				setCurrentTileIndex(0);
			break;
			default:
				setCurrentTileIndex(0);
			break;
		
		}
	}
	
	public static enum ActionButtonType {
		NONE, ANTIDOTE, SHARE_ANTIDOTE, SHARE_AMMO, FOLLOW;
	}
}
