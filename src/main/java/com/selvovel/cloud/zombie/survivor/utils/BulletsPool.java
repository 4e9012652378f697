/*
 * Pool of Bullet objects that hands back recycled bullets and builds a new one only when none is
 * free. A caller sets the spawn values with setBulletProperties before obtaining, because
 * onAllocatePoolItem builds each new Bullet from those stored fields.
 */
package com.selvovel.cloud.zombie.survivor.utils;

import com.selvovel.cloud.zombie.survivor.entities.Bullet;

import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.pool.GenericPool;

public class BulletsPool extends GenericPool<Bullet> {

	Bullet.BulletType type;
	float bulletX;
	float bulletY;
	PhysicsWorld world;
	float targetX;
	float targetY;
	int index;
	float rotation;
	VertexBufferObjectManager pVertexBufferObjectManager;
	
	@Override
	protected Bullet onAllocatePoolItem() {
		return new Bullet(bulletX, bulletY, targetX, targetY, rotation,
				pVertexBufferObjectManager, world, type, index);
	}

	
	@Override
	protected void onHandleRecycleItem(Bullet pBullet) {
		// A recycled bullet stays in memory but stops updating and drawing until it is obtained
		// again.
		pBullet.setIgnoreUpdate(true);
		pBullet.setVisible(false);
	}

	@Override
	protected void onHandleObtainItem(Bullet bullet) {
		// The stored properties reach only newly allocated bullets; a reused bullet gets just this
		// reset() call.
		bullet.reset();
		
	}

	public void setBulletProperties(float _pX, float _pY, float _targetX,
			float _targetY, float _rotation,
			VertexBufferObjectManager _pVertexBufferObjectManager, PhysicsWorld _world,
			Bullet.BulletType _type, int _index) {
		bulletX = _pX;
		bulletY = _pY;
		targetX = _targetX;
		targetY = _targetY;
		rotation = _rotation;
		type = _type;
		index = _index;
		world = _world;
		pVertexBufferObjectManager = _pVertexBufferObjectManager;
	}
}
