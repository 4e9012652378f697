/*
 * Drives one evacuation-mode civilian each frame as a Box2D circle body tied to an animated
 * sprite, reading zombies, the player and the evacuation area from static fields of
 * EvacuationGameModeActivity. onManagedUpdate picks one of three behaviours: heading to the
 * evacuation area once marked safe, fleeing or wandering or following while healthy, and slow
 * wandering once contaminated. Side effects are reported by appending this citizen's body index to
 * the activity's shoot, dead and saved index lists rather than acting directly. canFire, hit and
 * setContaminated change the fields that the next update reads, so their calls shape the following
 * frames.
 */
package com.selvovel.cloud.zombie.survivor.entities.evacuation;

import android.util.FloatMath;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.selvovel.cloud.zombie.survivor.activities.game.EvacuationGameModeActivity;
import com.selvovel.cloud.zombie.survivor.constants.GameConstants;
import com.selvovel.cloud.zombie.survivor.entities.Bullet;
import com.selvovel.cloud.zombie.survivor.entities.EntitiesData;
import com.selvovel.cloud.zombie.survivor.entities.GeneralEntities;

import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.physics.box2d.util.Vector2Pool;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.math.MathUtils;

public class Citizen extends GeneralEntities {

    /**
     * Time of the last approved shot in milliseconds; canFire both reads and writes it.
     */
    private long lastFireTime;
    /**
     * Index into zombiesArray of the closest zombie seen so far, or -1 when there is none to flee
     * from.
     */
    private int nearZombieIndex = -1;
    private boolean isDead = false;
    private boolean isSafe = false;
    private boolean followingPlayer = false;
    /**
     * Scan cursor into zombiesArray that moves at most one slot per update, so checking all
     * zombies is spread across frames; -1 restarts the scan at 0.
     */
    private int watchingZombieIndex = -1;
    /**
     * Velocity last applied while wandering, following or fleeing; null forces a new random
     * direction on the next wandering update.
     */
    private Vector2 walkingDirection = null;
    private int remainingBullets = 0;
    private int health = GameConstants.CITIZEN_HEALTH;
    private Bullet.BulletType weaponType;

    public Citizen(float pX, float pY, float pWidth, float pHeight, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, PhysicsWorld world, int index) {

        super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager, world);
        contaminated = false;

        // Density 0.1, no elasticity and friction 1; together with the category and mask bits this
        // decides which bodies the citizen collides with.
        boxFixtureDef = PhysicsFactory.createFixtureDef(0.1f, 0f, 1f);
        boxFixtureDef.filter.categoryBits = GameConstants.CATEGORYBIT_CITIZEN;
        boxFixtureDef.filter.maskBits = GameConstants.MASKBITS_CITIZEN;
        int halfSize = 15;
        // The circle of radius 8 is centred 15 units right of and below the sprite's position.
        body = PhysicsFactory.createCircleBody(world, halfSize + this.getX(), halfSize + this.getY(), 8, BodyDef.BodyType.DynamicBody, boxFixtureDef);
        // High damping makes the body slow down quickly in any frame where no velocity is set,
        // such as when followPlayer is already close enough.
        body.setLinearDamping(10f);
        body.setAngularDamping(10f);
        // The index stored here is the value later pushed to the activity's shoot, dead and saved
        // lists, so those lists identify citizens by it.
        body.setUserData(new EntitiesData(index, GameConstants.CITIZEN_ID));

        weaponType = Bullet.BulletType.NONE;
    }

    @Override
    protected void onManagedUpdate(final float pSecondsElapsed) {



        // A safe citizen ignores zombies and only steers towards the evacuation area; this branch
        // is skipped once contaminated.
        if (isSafe && !isContaminated()) {

            goToSafeArea();
            // The facing angle is atan2(-vx, vy), so a velocity of (0, 1) gives 0 radians and (1,
            // 0) gives -90 degrees; body and sprite are kept at the same angle.
            final float rotationInRad = (float) Math.atan2(-body.getLinearVelocity().x, body.getLinearVelocity().y);
            body.setTransform(body.getWorldCenter(), rotationInRad);
            this.setRotation(MathUtils.radToDeg(rotationInRad));

            if (body.getLinearVelocity().len() > 0.10f) {

                if (isAnimationRunning()) {
                } else {

                    // Frame time drops as speed rises: at speed 2 each frame lasts 200 - 2 * 50 =
                    // 100 ms. The false flag plays the six walking frames once, and a new cycle
                    // starts on a later update once it ends.
                    final long animationSpeed = (long) (200 - body.getLinearVelocity().len() * 50);

                    this.animate(new long[]{animationSpeed, animationSpeed, animationSpeed, animationSpeed, animationSpeed, animationSpeed}, new int[]{0, 2, 4, 6, 8, 10}, false);
                }

            } else {

                if (isAnimationRunning()) {
                    this.stopAnimation();
                    // Tile 0 is the unarmed standing frame.
                    this.setCurrentTileIndex(0);
                } else {
                }

            }





        } else {

            if (!isContaminated()) {

                boolean isNearZombieExisting = false;
                // The near zombie counts only if the index is set and its list slot is non-null.
                if (EvacuationGameModeActivity.zombiesArray.size() > 0 && nearZombieIndex >= 0) {
                    if (EvacuationGameModeActivity.zombiesArray.get(nearZombieIndex) != null) {
                        isNearZombieExisting = true;
                    }
                }

                float nearZombieDistance = 0;
                if (isNearZombieExisting) {
                    nearZombieDistance = GameConstants.distanceBetweenTwoPoints(EvacuationGameModeActivity.zombiesArray.get(nearZombieIndex).getX(), EvacuationGameModeActivity.zombiesArray.get(nearZombieIndex).getY(), this.getX(), this.getY());
                }

                // The current nearest zombie is not measured against itself; the cursor just steps
                // past it.
                if (watchingZombieIndex == nearZombieIndex) {
                    watchingZombieIndex++;
                } else {



                    if (EvacuationGameModeActivity.zombiesArray.size() > 0 && watchingZombieIndex >= 0) {

                        if (EvacuationGameModeActivity.zombiesArray.get(watchingZombieIndex) != null) {

                            float x = EvacuationGameModeActivity.zombiesArray.get(watchingZombieIndex).getX();
                            float y = EvacuationGameModeActivity.zombiesArray.get(watchingZombieIndex).getY();

                            float distance = GameConstants.distanceBetweenTwoPoints(x, y, this.getX(), this.getY());

                            // Only zombies inside the aware radius can become the nearest one; one
                            // that is closer than the current nearest replaces it.
                            if (distance < GameConstants.CITIZEN_AWARE_RADIUS) {

                                if (isNearZombieExisting) {

                                    if (distance < nearZombieDistance) {

                                        nearZombieDistance = distance;
                                        nearZombieIndex = watchingZombieIndex;

                                    }


                                } else {


                                    nearZombieDistance = distance;
                                    nearZombieIndex = watchingZombieIndex;
                                    isNearZombieExisting = true;

                                }

                            }

                            watchingZombieIndex++;

                        } else {

                            // A null slot is skipped; once the cursor is no longer below the list
                            // size it goes back to -1, which the next pass turns into 0.
                            if (watchingZombieIndex < EvacuationGameModeActivity.zombiesArray.size()) {
                                watchingZombieIndex++;
                            } else {
                                watchingZombieIndex = -1;
                            }

                        }

                    } else {
                        // Reached when the list is empty or the cursor is -1; with a cursor of -1
                        // and any list size this moves it to 0, starting a new sweep.
                        if (watchingZombieIndex < EvacuationGameModeActivity.zombiesArray.size()) {
                            watchingZombieIndex++;
                        } else {
                            watchingZombieIndex = -1;
                        }
                    }

                }

                float vX = 0;
                float vY = 0;
                float tmp;

                if (isNearZombieExisting) {

                    // The flee direction is the unit vector from the zombie to the citizen: a
                    // zombie at (0, 0) and a citizen at (3, 4) give (0.6, 0.8).
                    float pointX = this.getX() - EvacuationGameModeActivity.zombiesArray.get(nearZombieIndex).getX();
                    float pointY = this.getY() - EvacuationGameModeActivity.zombiesArray.get(nearZombieIndex).getY();

                    tmp = FloatMath.sqrt(pointX * pointX + pointY * pointY);

                    vX = pointX / tmp;
                    vY = pointY / tmp;

                    // A following citizen keeps to the player even with a zombie nearby, but still
                    // records the zombie and may shoot at it.
                    if (!isFollowingPlayer()) {
                        walkingDirection = null;
                        final Vector2 velocity = Vector2Pool.obtain(vX * GameConstants.CITIZEN_SPEED_ESCAPING, vY * GameConstants.CITIZEN_SPEED_ESCAPING);
                        body.setLinearVelocity(velocity);
                        Vector2Pool.recycle(velocity);
                    } else {
                        followPlayer();
                    }


                    // The zombie stays the flee target until it is further than the secure radius,
                    // so fleeing goes on past the aware radius that first triggered it.
                    if (nearZombieDistance > GameConstants.CITIZEN_SECURE_RADIUS) {
                        nearZombieIndex = -1;
                    }
                    // canFire also stamps lastFireTime, so asking about firing counts as firing;
                    // the activity reads citizenShootIndexArray to spawn the bullet.
                    if (canFire()) {

                        EvacuationGameModeActivity.citizenShootIndexArray.add(((EntitiesData) this.getBody().getUserData()).getIndex());

                    }

                } else {


                    if (isFollowingPlayer()) {

                        followPlayer();

                    } else {

                        // A new random walk direction is chosen when there is none yet or when the
                        // body has almost stopped, for example after hitting a wall.
                        if (walkingDirection == null || body.getLinearVelocity().len() < 0.1f) {
                            walkingDirection = GameConstants.generateNewWalkDirection(GameConstants.CITIZEN_SPEED_WALKING);
                        }

                        body.setLinearVelocity(walkingDirection);
                    }

                }

                if (remainingBullets > 0) {

                    // vX and vY stay 0 unless a near zombie was found this update. atan2(vX, -vY)
                    // is the facing formula of the branch below applied to the zombie-minus-citizen
                    // vector, so an armed citizen faces the zombie while fleeing away from it.
                    if (vX != 0 || vY != 0) {

                        final float rotationInRad = (float) Math.atan2(vX, -vY);
                        body.setTransform(body.getWorldCenter(), rotationInRad);
                        setRotation(MathUtils.radToDeg(rotationInRad));

                    } else {

                        // Facing follows the velocity only above 0.30 or below 0.05 speed; between
                        // these the last angle is kept.
                        if ((body.getLinearVelocity().len() > 0.30 || body.getLinearVelocity().len() < 0.05) && !isContaminated()) {

                            final float rotationInRad = (float) Math.atan2(-body.getLinearVelocity().x, body.getLinearVelocity().y);
                            body.setTransform(body.getWorldCenter(), rotationInRad);
                            this.setRotation(MathUtils.radToDeg(rotationInRad));

                        }

                    }

                } else {





                    if ((body.getLinearVelocity().len() > 0.30 || body.getLinearVelocity().len() < 0.05) && !isContaminated()) {

                        final float rotationInRad = (float) Math.atan2(-body.getLinearVelocity().x, body.getLinearVelocity().y);
                        body.setTransform(body.getWorldCenter(), rotationInRad);
                        this.setRotation(MathUtils.radToDeg(rotationInRad));
                    }
                }

                // The walking animation starts only above 0.30 speed; below that a running
                // animation is stopped on the standing frame.
                if (body.getLinearVelocity().len() > 0.30) {

                    if (isAnimationRunning()) {
                    } else {

                        long animationSpeed;

                        if (isFollowingPlayer()) {
                            // Following citizens move faster, so their speed term is halved: at
                            // speed 4 a frame lasts 200 - 4 * 25 = 100 ms instead of 0 ms.
                            animationSpeed = (long) (200 - body.getLinearVelocity().len() * 25);
                        } else {
                            animationSpeed = (long) (200 - body.getLinearVelocity().len() * 50);
                        }

                        // Odd tiles 1 to 11 show the armed walk cycle and even tiles 0 to 10 the
                        // unarmed one; tile 1 and tile 0 are the matching standing frames.
                        if (getRemainingBullets() > 0) {
                            this.animate(new long[]{animationSpeed, animationSpeed, animationSpeed, animationSpeed, animationSpeed, animationSpeed}, new int[]{1, 3, 5, 7, 9, 11}, false);
                        } else {
                            this.animate(new long[]{animationSpeed, animationSpeed, animationSpeed, animationSpeed, animationSpeed, animationSpeed}, new int[]{0, 2, 4, 6, 8, 10}, false);
                        }
                    }

                } else {

                    if (isAnimationRunning()) {
                        this.stopAnimation();

                        if (getRemainingBullets() > 0) {
                            this.setCurrentTileIndex(1);
                        } else {
                            this.setCurrentTileIndex(0);
                        }

                    } else {
                    }

                }

            } else {

                //move very slow to random walking directions
                if (System.currentTimeMillis() - contaminationTime > GameConstants.CONTAMINATION_ANIMATION_TIME) {

                    // After the contamination delay the citizen still follows the player if told
                    // to, otherwise wanders at the slower contaminated walking speed.
                    if (isFollowingPlayer()) {

                        followPlayer();

                    } else {

                        if (walkingDirection == null || body.getLinearVelocity().len() < 0.1f) {
                            walkingDirection = GameConstants.generateNewWalkDirection(GameConstants.CITIZEN_CONTAMINATED_SPEED_WALKING);
                        }

                        body.setLinearVelocity(walkingDirection);
                    }

                    final float rotationInRad = (float) Math.atan2(-body.getLinearVelocity().x, body.getLinearVelocity().y);
                    body.setTransform(body.getWorldCenter(), rotationInRad);
                    this.setRotation(MathUtils.radToDeg(rotationInRad));

                    if (body.getLinearVelocity().len() > 0.10f) {

                        if (isAnimationRunning()) {
                        } else {

                            final long animationSpeed = (long) (200 - body.getLinearVelocity().len() * 50);

                            this.animate(new long[]{animationSpeed, animationSpeed, animationSpeed, animationSpeed, animationSpeed, animationSpeed}, new int[]{0, 2, 4, 6, 8, 10}, false);
                        }

                    } else {

                        if (isAnimationRunning()) {
                            this.stopAnimation();
                            // The tile just before the last is used as the contaminated standing
                            // frame.
                            this.setCurrentTileIndex(getTileCount() - 2);
                        } else {
                        }

                    }

                } else {

                    // During the contamination delay the citizen is held on that frame and no
                    // velocity is set, so damping brings the body to rest.
                    this.stopAnimation();
                    this.setCurrentTileIndex(getTileCount() - 2);
                }

            }

        }

        super.onManagedUpdate(pSecondsElapsed);

    }

    /**
     * Steers towards a point CITIZEN_FOLLOW_DISTANCE beside the player: with rotation r the offset
     * is (sin r, -cos r) times that distance, so at r = 0 the point is straight up at (x, y -
     * distance). Nothing is set when the citizen is already within CITIZEN_FOLLOW_RADIUS of it.
     */
    private void followPlayer() {

        float px = FloatMath.cos(MathUtils.degToRad(EvacuationGameModeActivity.player.getRotation()));
        float py = FloatMath.sin(MathUtils.degToRad(EvacuationGameModeActivity.player.getRotation()));

        float targetX = EvacuationGameModeActivity.player.getX() + py * GameConstants.CITIZEN_FOLLOW_DISTANCE;
        float targetY = EvacuationGameModeActivity.player.getY() - px * GameConstants.CITIZEN_FOLLOW_DISTANCE;

        if (GameConstants.distanceBetweenTwoPoints(targetX, targetY, this.getX(), this.getY()) > GameConstants.CITIZEN_FOLLOW_RADIUS) {

            float speed;

            if (isContaminated()) {

                speed = 1f;

            } else {

                // A healthy follower moves at least 2.3, or faster in proportion to the player's
                // speed so it can keep up; a contaminated one always moves at 1.
                speed = Math.max(2.3f, EvacuationGameModeActivity.player.getBody().getLinearVelocity().len() * GameConstants.CITIZEN_SPEED_FOLLOWING_MULTIPLIER);
            }

            float xTarget = targetX - this.getX();
            float yTarget = targetY - this.getY();

            float ds = FloatMath.sqrt(xTarget * xTarget + yTarget * yTarget);

            float vX = xTarget / ds;
            float vY = yTarget / ds;

            // The velocity is also stored as walkingDirection, so the wandering branch reuses it
            // while the body keeps moving.
            walkingDirection = Vector2Pool.obtain(vX * speed, vY * speed);
            body.setLinearVelocity(walkingDirection);
        }
    }

    /**
     * Sets a speed-1 velocity towards the centre of the evacuation area until the citizen is
     * within CITIZEN_EVACUATION_AREA_RADIUS of it; inside that radius no velocity is set and
     * damping stops the body.
     */
    private void goToSafeArea() {

        float targetX = EvacuationGameModeActivity.evacuationArea.getX() + EvacuationGameModeActivity.evacuationArea.getWidth() / 2f;
        float targetY = EvacuationGameModeActivity.evacuationArea.getY() + EvacuationGameModeActivity.evacuationArea.getHeight() / 2f;

        if (GameConstants.distanceBetweenTwoPoints(targetX, targetY, this.getX(), this.getY()) > GameConstants.CITIZEN_EVACUATION_AREA_RADIUS) {

            float xTarget = targetX - this.getX();
            float yTarget = targetY - this.getY();

            float ds = FloatMath.sqrt(xTarget * xTarget + yTarget * yTarget);

            float vX = xTarget / ds;
            float vY = yTarget / ds;

            walkingDirection = Vector2Pool.obtain(vX * 1f, vY * 1f);
            body.setLinearVelocity(walkingDirection);

        }

    }

    @Override
    public Body getBody() {
        return body;
    }

    @Override
    public PhysicsConnector getPhysicsConnector() {
        return physicsConnector;
    }

    @Override
    public void setPhysicsConnector(PhysicsConnector physicsConnector) {
        this.physicsConnector = physicsConnector;
    }

    public void setLastFireTime(long lastFireTime) {
        this.lastFireTime = lastFireTime;
    }

    public long getLastFireTime() {
        return lastFireTime;
    }

    /**
     * Returns, in radians, the angle from the citizen towards nearZombieIndex's zombie, using the
     * same formula as the flee facing, or 0 for a null slot. nearZombieIndex must be a valid list
     * index, as it is in the update where canFire added this citizen to the shoot list.
     */
    public float getBulletRotation() {

        float bulletRotation = 0;

        if (EvacuationGameModeActivity.zombiesArray.get(nearZombieIndex) != null) {

            float pointX = this.getX() - EvacuationGameModeActivity.zombiesArray.get(nearZombieIndex).getX();
            float pointY = this.getY() - EvacuationGameModeActivity.zombiesArray.get(nearZombieIndex).getY();

            float tmp = FloatMath.sqrt(pointX * pointX + pointY * pointY);

            float vX = pointX / tmp;
            float vY = pointY / tmp;

            bulletRotation = (float) Math.atan2(vX, -vY);

        }

        return bulletRotation;
    }

    public int getRemainingBullets() {
        return remainingBullets;
    }

    public void setRemainingBullets(int remainingBullets) {
        // Negative counts are clamped to 0; canFire does not decrement this count.
        this.remainingBullets = Math.max(remainingBullets, 0);
    }

    /**
     * Approves a shot only for PISTOL or SMG, when that weapon's fire interval has passed since
     * lastFireTime, bullets remain and the citizen is not contaminated. For example, with a 500 ms
     * interval a call 600 ms after the last shot returns true and restarts the interval.
     */
    public boolean canFire() {

        switch (weaponType) {

            case NONE:
                return false;
            case PISTOL:
                if (System.currentTimeMillis() - lastFireTime > GameConstants.BULLET_PISTOL_FIRE_RATE) {
                    if (remainingBullets > 0 && !isContaminated()) {
                        lastFireTime = System.currentTimeMillis();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }

            case SMG:
                if (System.currentTimeMillis() - lastFireTime > GameConstants.BULLET_SMG_FIRE_RATE) {
                    if (remainingBullets > 0 && !isContaminated()) {
                        lastFireTime = System.currentTimeMillis();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }

            default:
                return false;
        }

    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    /**
     * Subtracts bulletPower from health. The first drop to 0 or below marks the citizen dead and
     * reports its index once; otherwise a citizen that is not following, or one at 15 health or
     * less, stops following and flees directly away from the player.
     */
    public void hit(int bulletPower) {

        this.health -= bulletPower;
        // isDead makes sure the index is added to deadCitizenIndexArray at most once, even if more
        // hits arrive before the activity removes the citizen.
        if (this.health <= 0 && !isDead) {

            isDead = true;
            EvacuationGameModeActivity.deadCitizenIndexArray.add(((EntitiesData) this.getBody().getUserData()).getIndex());

        } else if (!followingPlayer || (followingPlayer && health <= 15)) {
            followingPlayer = false;
            float pointX = this.getX() - EvacuationGameModeActivity.player.getX();
            float pointY = this.getY() - EvacuationGameModeActivity.player.getY();

            float tmp = FloatMath.sqrt(pointX * pointX + pointY * pointY);

            float vX = pointX / tmp;
            float vY = pointY / tmp;

            walkingDirection = Vector2Pool.obtain(vX * GameConstants.CITIZEN_SPEED_ESCAPING, vY * GameConstants.CITIZEN_SPEED_ESCAPING);
            body.setLinearVelocity(walkingDirection);
        }

    }

    /**
     * Same as hit(int), but the citizen flees from the citizen at citizenIndex in
     * EvacuationGameModeActivity.citizensArray.
     */
    public void hit(int bulletPower, int citizenIndex) {

        this.health -= bulletPower;
        if (this.health <= 0 && !isDead) {

            isDead = true;
            EvacuationGameModeActivity.deadCitizenIndexArray.add(((EntitiesData) this.getBody().getUserData()).getIndex());

        } else if (!followingPlayer || (followingPlayer && health <= 15)) {
            followingPlayer = false;
            // citizenIndex must be a valid index into citizensArray; the flee vector runs from
            // that citizen to this one.
            float pointX = this.getX() - EvacuationGameModeActivity.citizensArray.get(citizenIndex).getX();
            float pointY = this.getY() - EvacuationGameModeActivity.citizensArray.get(citizenIndex).getY();

            float tmp = FloatMath.sqrt(pointX * pointX + pointY * pointY);

            float vX = pointX / tmp;
            float vY = pointY / tmp;

            walkingDirection = Vector2Pool.obtain(vX * GameConstants.CITIZEN_SPEED_ESCAPING, vY * GameConstants.CITIZEN_SPEED_ESCAPING);
            body.setLinearVelocity(walkingDirection);
        }

    }

    public Vector2 getWalkingDirection() {
        return walkingDirection;
    }

    public void setWalkingDirection(Vector2 walkingDirection) {
        this.walkingDirection = walkingDirection;
    }

    /**
     * Clearing walkingDirection makes the next update choose a new direction at the speed for the
     * new state. Contamination sets CONTAMINATED_HEALTH and starts the delay during which the
     * citizen is held still; curing restores full citizen health.
     */
    @Override
    public void setContaminated(boolean contaminated) {
        this.contaminated = contaminated;
        walkingDirection = null;


        if (contaminated) {
            this.health = GameConstants.CONTAMINATED_HEALTH;
            contaminationTime = System.currentTimeMillis();
        } else {
            this.health = GameConstants.CITIZEN_HEALTH;
        }

    }


    public Bullet.BulletType getWeaponType() {
        return weaponType;
    }

    public void setWeaponType(Bullet.BulletType weaponType) {
        this.weaponType = weaponType;
    }

    public boolean isFollowingPlayer() {
        return followingPlayer;
    }

    public void setFollowingPlayer(boolean followingPlayer) {
        this.followingPlayer = followingPlayer;
    }

    public boolean isSafe() {
        return isSafe;
    }

    /**
     * Every call with true appends this citizen's index to savedCitizenIndexArray, so calling it
     * twice adds the index twice; false only clears the flag.
     */
    public void setSafe(boolean isSafe) {
        this.isSafe = isSafe;
        if (isSafe) {
            EvacuationGameModeActivity.savedCitizenIndexArray.add(((EntitiesData) this.getBody().getUserData()).getIndex());
        }
    }


}
