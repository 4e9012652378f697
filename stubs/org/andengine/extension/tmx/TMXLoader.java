// Stand-in for AndEngine's TMX extension: reads a map file's XML with the platform SAX parser. See README.
package org.andengine.extension.tmx;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import android.content.res.AssetManager;

/**
 * Reads map properties, tilesets, layers, object groups, objects and their properties. Tile data
 * and tileset images are skipped, so the textures and the tile listener go unused.
 */
public class TMXLoader {

	public interface ITMXTilePropertiesListener {

		void onTMXTileWithPropertiesCreated(TMXTiledMap pTMXTiledMap, TMXLayer pTMXLayer, TMXTile pTMXTile, TMXProperties<TMXTileProperty> pTMXTileProperties);
	}

	private final AssetManager mAssetManager;

	public TMXLoader(final AssetManager pAssetManager, final TextureManager pTextureManager, final TextureOptions pTextureOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pAssetManager, pTextureManager, pTextureOptions, pVertexBufferObjectManager, null);
	}

	public TMXLoader(final AssetManager pAssetManager, final TextureManager pTextureManager, final TextureOptions pTextureOptions, final VertexBufferObjectManager pVertexBufferObjectManager, final ITMXTilePropertiesListener pTMXTilePropertiesListener) {
		mAssetManager = pAssetManager;
	}

	public TMXTiledMap loadFromAsset(final String pAssetPath) throws IOException {
		try (InputStream inputStream = mAssetManager.open(pAssetPath)) {
			return load(inputStream);
		}
	}

	public TMXTiledMap load(final InputStream pInputStream) throws IOException {
		final TMXParser parser = new TMXParser();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(pInputStream, parser);
		} catch (final SAXException | ParserConfigurationException e) {
			// Parse and setup failures surface as IOException here; AndEngine's loader wraps
			// failures in its TMXLoadException.
			throw new IOException("Could not read the map: " + e.getMessage(), e);
		}
		return parser.mTMXTiledMap;
	}

	/** A property goes to the innermost open object, object group or layer; one inside a tileset is dropped; others are the map's. */
	private static class TMXParser extends DefaultHandler {

		private final TMXTiledMap mTMXTiledMap = new TMXTiledMap();
		private boolean mInTileSet;
		private TMXLayer mTMXLayer;
		private TMXObjectGroup mTMXObjectGroup;
		private TMXObject mTMXObject;

		@Override
		public void startElement(final String pURI, final String pLocalName, final String pQName, final Attributes pAttributes) {
			// The map element's attributes, such as its size in tiles and its tile size, are not
			// read; AndEngine's TMXTiledMap keeps them.
			switch (pQName) {
				case "tileset":
					mTMXTiledMap.getTMXTileSets().add(new TMXTileSet());
					mInTileSet = true;
					break;
				case "layer":
					mTMXLayer = new TMXLayer(pAttributes.getValue("name"));
					mTMXTiledMap.getTMXLayers().add(mTMXLayer);
					break;
				case "objectgroup":
					mTMXObjectGroup = new TMXObjectGroup();
					mTMXTiledMap.getTMXObjectGroups().add(mTMXObjectGroup);
					break;
				case "object":
					// Only position and size are kept; AndEngine's TMXObject also keeps the
					// object's name and type.
					mTMXObject = new TMXObject(getInt(pAttributes, "x"), getInt(pAttributes, "y"), getInt(pAttributes, "width"), getInt(pAttributes, "height"));
					mTMXObjectGroup.getTMXObjects().add(mTMXObject);
					break;
				case "property":
					final String name = pAttributes.getValue("name");
					final String value = pAttributes.getValue("value");
					if (mTMXObject != null) {
						mTMXObject.getTMXObjectProperties().add(new TMXObjectProperty(name, value));
					} else if (mTMXObjectGroup != null) {
						mTMXObjectGroup.getTMXObjectGroupProperties().add(new TMXProperty(name, value));
					} else if (mTMXLayer != null) {
						mTMXLayer.getTMXLayerProperties().add(new TMXProperty(name, value));
					} else if (!mInTileSet) {
						mTMXTiledMap.getTMXTiledMapProperties().add(new TMXProperty(name, value));
					}
					break;
			}
		}

		@Override
		public void endElement(final String pURI, final String pLocalName, final String pQName) {
			switch (pQName) {
				case "tileset":
					mInTileSet = false;
					break;
				case "layer":
					mTMXLayer = null;
					break;
				case "objectgroup":
					mTMXObjectGroup = null;
					break;
				case "object":
					mTMXObject = null;
					break;
			}
		}

		/** An absent attribute (a point object has no size) reads as 0. */
		private static int getInt(final Attributes pAttributes, final String pName) {
			final String value = pAttributes.getValue(pName);
			return value == null ? 0 : Integer.parseInt(value);
		}
	}
}
