/*
 * A 40x40 sprite is moved one frame at a time by updateMovement, which takes a direction code 1-8
 * and a LevelLayer used for its bounds and isBlocked queries. Five package-visible speed fields
 * (verticalSpeed, jumpHeight, leftOffset, rightOffset, verticalOffset) persist between calls. Each
 * steering case changes some of them by one and then moves by a displacement built from them, so
 * holding one direction speeds the sprite up. canMove gates every case by testing only the edges
 * that move would cross. When the requested case cannot run, the sprite instead decays its speeds,
 * zeroes them against walls and drifts by verticalOffset; reset clears the speeds but not the
 * position.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Player extends Sprite {

    /** Current downward speed from steering */
    int verticalSpeed;

    /** Current upward speed */
    int jumpHeight;

    /** Current leftward speed */
    int leftOffset;

    /** Current rightward speed */
    int rightOffset;

    /** Falling speed, grows while the sprite can move down and added every idle frame */
    int verticalOffset;

    /** Counter for fall speed increases */
    private int frameCounter;

    /** Speed decrease per idle frame */
    private int fallStep;

    /** Movement increment step */
    private int moveStep;

    /**
     * Constructs a new 40x40 Player from the given image.
     * The canvas and coordinates are not used.
     *
     * @param displayCanvas The parent canvas
     * @param spriteImage The sprite image
     * @param x Unused
     * @param y Unused
     */
    public Player(BallCanvas displayCanvas, Image spriteImage, int x, int y) {
        // The 40x40 frame size matches the hard-coded 40 used for every edge and collision strip
        // in this class.
        super(spriteImage, 40, 40);
    }

    /**
     * Applies one frame of steering in the given direction (1-8),
     * or idle physics when no steering move was possible.
     */
    public final void updateMovement(int moveDirection, LevelLayer levelLayer) {
        // Both steps are set to 1 on every call, so every speed change below is by exactly 1, and
        // changing them anywhere else has no lasting effect.
        fallStep = 1;
        moveStep = 1;

        // Gravity build-up runs before the switch whatever the direction, but only while the strip
        // below is free. verticalOffset then rises by 1 every second frame, e.g. from 0 to 5 over
        // 10 free frames, and is held while jumpHeight is positive.
        if (canMove(1, levelLayer)) {
            frameCounter++;
            if ((frameCounter % 2 == 0) && (jumpHeight <= 0)) {
                verticalOffset++;
            }
            // The counter wraps to 0 after passing 2000, which keeps it bounded.
            if (frameCounter > 2000) {
                frameCounter = 0;
            }
        }

        // Respawns at (7,7) once the top edge is below the layer's height; the speeds are kept, so
        // a clean restart also needs reset.
        if (getY() > levelLayer.getHeight()) {
            setPosition(7, 7);
        }

        boolean moved = false;

        // A case sets moved only when canMove allows it; an unknown code or a refused move falls
        // through to the idle physics below.
        switch (moveDirection) {
            case 1: // Move down
                if (canMove(moveDirection, levelLayer)) {
                    // Downward steering first lifts verticalOffset to at least verticalSpeed, then
                    // adds 1 to verticalSpeed, and the step adds both. Example: verticalSpeed 2,
                    // verticalOffset 3, jumpHeight 0 and equal horizontal offsets give
                    // verticalSpeed 3 and move(0, 6).
                    if (verticalSpeed > verticalOffset) {
                        verticalOffset = verticalSpeed;
                    }
                    verticalSpeed += moveStep;
                    if (jumpHeight > 0) {
                        jumpHeight -= moveStep;
                    }
                    // The three comparisons are exclusive, so exactly one move runs, and its dx is
                    // always rightOffset - leftOffset (zero when they are equal).
                    if (leftOffset > rightOffset) {
                        move(rightOffset - leftOffset, -jumpHeight + verticalSpeed + verticalOffset);
                    }
                    if (leftOffset == rightOffset) {
                        move(0, -jumpHeight + verticalSpeed + verticalOffset);
                    }
                    if (leftOffset < rightOffset) {
                        move(rightOffset - leftOffset, -jumpHeight + verticalSpeed + verticalOffset);
                    }
                    moved = true;
                }
                break;

            case 2: // Move up
                if (canMove(moveDirection, levelLayer)) {
                    // Upward dy is verticalSpeed - jumpHeight + verticalOffset. From all zeros the
                    // sprite rises 1, then 2, then 3 pixels on successive frames as jumpHeight
                    // grows.
                    jumpHeight += moveStep;
                    
                    if (verticalSpeed > 0) verticalSpeed -= moveStep;
                    if (verticalOffset > 0) verticalOffset -= moveStep;
                    
                    if (leftOffset > rightOffset) {
                        move(rightOffset - leftOffset, verticalSpeed - jumpHeight + verticalOffset);
                    }
                    if (leftOffset == rightOffset) {
                        move(0, verticalSpeed - jumpHeight + verticalOffset);
                    }
                    if (leftOffset < rightOffset) {
                        move(rightOffset - leftOffset, verticalSpeed - jumpHeight + verticalOffset);
                    }
                    moved = true;
                }
                break;

            case 3: // Move left
                if (canMove(moveDirection, levelLayer)) {
                    if (verticalSpeed > 0) {
                        verticalSpeed -= moveStep;
                    }
                    
                    if (jumpHeight > 0) {
                        jumpHeight -= moveStep;
                    }
                    
                    // The test comes before the decrement, so when rightOffset is 1 this frame
                    // only brings it to 0 and leftOffset starts growing next frame. Cases 5 and 7
                    // test after decrementing and start it in the same frame.
                    if (rightOffset <= 0) {
                        leftOffset += moveStep;
                    }
                    if (rightOffset > 0) {
                        rightOffset -= moveStep;
                    }
                    
                    // Exactly one of the following moves runs, chosen by comparing jumpHeight with
                    // verticalSpeed after the decrements. When jumpHeight leads and verticalOffset
                    // is positive the sprite rises by just 1; otherwise their difference sets dy.
                    // Example: jumpHeight 4, verticalSpeed 1, verticalOffset 0 give dy -3.
                    if (verticalOffset > 0) {
                        if (jumpHeight > verticalSpeed) {
                            move(-leftOffset + rightOffset, -1);
                        }
                    } else {
                        if (jumpHeight > verticalSpeed) {
                            move(-leftOffset + rightOffset, -jumpHeight + verticalSpeed - verticalOffset);
                        }
                    }
                    if (jumpHeight == verticalSpeed) {
                        move(-leftOffset + rightOffset, verticalOffset);
                    }
                    if (jumpHeight < verticalSpeed) {
                        move(-leftOffset + rightOffset, verticalSpeed);
                    }
                    moved = true;
                }
                break;

            case 4: // Move right
                if (canMove(moveDirection, levelLayer)) {
                    if (verticalSpeed > 0) {
                        verticalSpeed -= moveStep;
                    }
                    if (jumpHeight > 0) {
                        jumpHeight -= moveStep;
                    }
                    // This mirrors case 3: leftOffset is tested before it is decremented, so
                    // rightOffset grows only if leftOffset was already 0 at the start of the
                    // frame.
                    if (leftOffset <= 0) {
                        rightOffset += moveStep;
                    }
                    if (leftOffset > 0) {
                        leftOffset -= moveStep;
                    }
                    if (verticalOffset > 0) {
                        if (jumpHeight > verticalSpeed) {
                            move(rightOffset - leftOffset, -1);
                        }
                    } else {
                        if (jumpHeight > verticalSpeed) {
                            move(rightOffset - leftOffset, verticalSpeed - jumpHeight + verticalOffset);
                        }
                    }
                    if (jumpHeight == verticalSpeed) {
                        move(rightOffset - leftOffset, verticalOffset);
                    }
                    if (jumpHeight < verticalSpeed) {
                        move(rightOffset - leftOffset, verticalSpeed);
                    }
                    moved = true;
                }
                break;

            case 5: // Move up-left
                if (canMove(moveDirection, levelLayer)) {
                    if (verticalSpeed > 0) {
                        verticalSpeed -= moveStep;
                    }
                    if (verticalOffset > 0) {
                        verticalOffset -= moveStep;
                    }
                    if (rightOffset > 0) {
                        rightOffset -= moveStep;
                    }
                    if (rightOffset <= 0) {
                        leftOffset += moveStep;
                    }
                    jumpHeight += moveStep;
                    // Diagonal upward steering moves up by the grown jumpHeight alone.
                    // verticalSpeed and verticalOffset are still reduced by 1 but take no part in
                    // the step.
                    move(rightOffset - leftOffset, -jumpHeight);
                    moved = true;
                }
                break;

            case 6: // Move up-right
                if (canMove(moveDirection, levelLayer)) {
                    if (verticalSpeed > 0) {
                        verticalSpeed -= moveStep;
                    }
                    if (verticalOffset > 0) {
                        verticalOffset -= moveStep;
                    }
                    if (leftOffset > 0) {
                        leftOffset -= moveStep;
                    }
                    if (leftOffset <= 0) {
                        rightOffset += moveStep;
                    }
                    jumpHeight += moveStep;
                    move(rightOffset - leftOffset, -jumpHeight);
                    moved = true;
                }
                break;

            case 7: // Move down-left
                if (canMove(moveDirection, levelLayer)) {
                    verticalSpeed += moveStep;
                    if (jumpHeight > 0) {
                        jumpHeight -= moveStep;
                    }
                    if (rightOffset > 0) {
                        rightOffset -= moveStep;
                    }
                    if (rightOffset <= 0) {
                        leftOffset += moveStep;
                    }
                    // Diagonal downward steering moves by verticalSpeed alone; verticalOffset is
                    // neither used nor changed here.
                    move(rightOffset - leftOffset, verticalSpeed);
                    moved = true;
                }
                break;

            case 8: // Move down-right
                if (canMove(moveDirection, levelLayer)) {
                    verticalSpeed += moveStep;
                    if (jumpHeight > 0) jumpHeight -= moveStep;
                    if (leftOffset > 0) leftOffset -= moveStep;
                    // This uses the same decrement-then-test order as case 7, mirrored, so
                    // rightOffset can start growing in the frame leftOffset reaches 0.
                    if (leftOffset <= 0) rightOffset += moveStep;
                    move(rightOffset - leftOffset, verticalSpeed);
                    moved = true;
                }
                break;
        }

        // If no movement occurred, handle default physics
        if (!moved) {
            // Handle upward wall collision
            if ((getY() <= 0) || levelLayer.isBlocked(getX(), getY() - 3, 40, 3)) {
                // Touching the top, or a blocked 40x3 strip above, cancels every vertical speed
                // including verticalOffset. Otherwise a positive jumpHeight shrinks first and the
                // sprite rises by the new value, e.g. 3 becomes 2 and it rises 2.
                jumpHeight = 0;
                verticalSpeed = 0;
                verticalOffset = 0;
            } else if (jumpHeight > 0) {
                jumpHeight -= fallStep;
                move(0, -jumpHeight);
            }

            // Handle downward wall collision
            if ((getY() + 40 >= levelLayer.getHeight()) || 
                levelLayer.isBlocked(getX(), getY() + 40, 40, 3)) {
                // On the floor jumpHeight and verticalSpeed are zeroed but verticalOffset is kept.
                // These checks read getY() after the upward move above, so their order matters.
                jumpHeight = 0;
                verticalSpeed = 0;
            } else if (verticalSpeed > 0) {
                verticalSpeed -= fallStep;
                move(0, verticalSpeed);
            }

            // Handle leftward wall collision
            if ((getX() <= 0) || 
                levelLayer.isBlocked(getX() - 1, getY(), 1, 40)) {
                // A wall on either side clears both horizontal speeds. Each side test uses the
                // position left by the moves made just before it.
                leftOffset = 0;
                rightOffset = 0;
            } else if (leftOffset > 0) {
                move(-leftOffset + rightOffset, 0);
            }

            // Handle rightward wall collision
            if ((getX() + 40 >= levelLayer.getWidth()) || 
                levelLayer.isBlocked(getX() + 40, getY(), 1, 40)) {
                leftOffset = 0;
                rightOffset = 0;
            } else if (rightOffset > 0) {
                move(rightOffset - leftOffset, 0);
            }

            // verticalOffset is added last on every idle frame, even after floor contact, since
            // only the top-collision branch clears it.
            move(0, verticalOffset);
        }
    }

    /**
     * Only the five speed fields are cleared; position, frameCounter and the step sizes are left
     * as they are.
     */
    public final void reset() {
        verticalOffset = 0;
        verticalSpeed = 0;
        jumpHeight = 0;
        leftOffset = 0;
        rightOffset = 0;
    }

    /**
     * Checks if the sprite can move in the specified direction
     */
    private boolean canMove(int direction, LevelLayer levelLayer) {
        // Down movement check
        if ((direction == 1) && 
            (getY() + 40 < levelLayer.getHeight()) && 
            !levelLayer.isBlocked(getX(), getY() + 40, 40, 3)) {
            // The down test needs the bottom edge (y + 40) strictly above the layer height and the
            // 40x3 strip just under it not reported blocked.
            return true;
        }

        // Up movement check
        if ((direction == 2) && 
            (getY() > 0) && 
            !levelLayer.isBlocked(getX(), getY() - 3, 40, 3)) {
            return true;
        }

        // Left movement check
        if ((direction == 3) && 
            (getX() > 0) && 
            !levelLayer.isBlocked(getX() - 1, getY(), 1, 40)) {
            return true;
        }

        // Right movement check
        if ((direction == 4) && 
            (getX() + 40 < levelLayer.getWidth()) && 
            !levelLayer.isBlocked(getX() + 40, getY(), 1, 40)) {
            return true;
        }

        // Up-left movement check
        if ((direction == 5) && 
            (getY() > 0) && 
            !levelLayer.isBlocked(getX(), getY() - 3, 40, 3) && 
            (getX() > 0) && 
            !levelLayer.isBlocked(getX() - 1, getY(), 1, 40)) {
            // Diagonals pass only when both of their component tests pass, so a sprite touching a
            // wall on one axis cannot take that diagonal, and updateMovement falls back to idle
            // physics.
            return true;
        }

        // Up-right movement check
        if ((direction == 6) && 
            (getY() > 0) && 
            !levelLayer.isBlocked(getX(), getY() - 3, 40, 3) && 
            (getX() + 40 < levelLayer.getWidth()) && 
            !levelLayer.isBlocked(getX() + 40, getY(), 1, 40)) {
            return true;
        }

        // Down-left movement check
        if ((direction == 7) && 
            (getY() + 40 < levelLayer.getHeight()) && 
            !levelLayer.isBlocked(getX(), getY() + 40, 40, 3) && 
            (getX() > 0) && 
            !levelLayer.isBlocked(getX() - 1, getY(), 1, 40)) {
            return true;
        }

        // Down-right movement check
        if ((direction == 8) && 
            (getY() + 40 < levelLayer.getHeight()) && 
            !levelLayer.isBlocked(getX(), getY() + 40, 40, 3) && 
            (getX() + 40 < levelLayer.getWidth()) && 
            !levelLayer.isBlocked(getX() + 40, getY(), 1, 40)) {
            return true;
        }

        // Codes outside 1-8 always end here, which sends updateMovement to idle physics for them.
        return false;
    }
}
