// Stand-in for AndEngine (engine and renderer): keeps the scene graph and runs the game, draws nothing. See README.
package org.andengine.opengl.texture.atlas.bitmap;

import java.io.DataInputStream;
import java.io.IOException;

import android.content.Context;

import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Regions take their size from the PNG asset's header (IHDR width and height); tiled regions
 * divide it by the columns and rows.
 */
public class BitmapTextureAtlasTextureRegionFactory {

	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static TextureRegion createFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext, final String pAssetPath, final int pTextureX, final int pTextureY) {
		final int[] size = readPNGSize(pContext, pAssetPath);
		// The atlas and position are unused; AndEngine places the region there.
		return new TextureRegion(size[0], size[1]);
	}

	public static TiledTextureRegion createTiledFromAsset(final BuildableBitmapTextureAtlas pBuildableBitmapTextureAtlas, final Context pContext, final String pAssetPath, final int pTileColumns, final int pTileRows) {
		final int[] size = readPNGSize(pContext, pAssetPath);
		return new TiledTextureRegion(size[0] / (float) pTileColumns, size[1] / (float) pTileRows, pTileColumns * pTileRows);
	}

	private static int[] readPNGSize(final Context pContext, final String pAssetPath) {
		final String path = sAssetBasePath + pAssetPath;
		try {
			final DataInputStream in = new DataInputStream(pContext.getAssets().open(path));
			try {
				// 8 signature bytes, then the IHDR chunk: 4 length bytes, "IHDR", width, height.
				final byte[] head = new byte[16];
				in.readFully(head);
				// Only PNG is accepted; AndEngine decodes the asset with Android's BitmapFactory,
				// so JPEG works too.
				if (head[1] != 'P' || head[2] != 'N' || head[3] != 'G' || head[12] != 'I' || head[13] != 'H' || head[14] != 'D' || head[15] != 'R') {
					throw new IllegalArgumentException("Not a PNG image: " + path);
				}
				return new int[] { in.readInt(), in.readInt() };
			} finally {
				in.close();
			}
		} catch (final IOException e) {
			throw new IllegalArgumentException("Could not read asset: " + path, e);
		}
	}
}
