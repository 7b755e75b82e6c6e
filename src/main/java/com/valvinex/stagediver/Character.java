/*
 * Turns a character type and an animation type into ready-to-draw bitmaps, plus a display name and
 * a large portrait per character. getBitmapsForAnimation picks one of three private per-character
 * methods by character type. That method picks a fixed, ordered array of drawable resource ids by
 * animation type and hands it to loadBitmaps. loadBitmaps decodes each id through
 * loadBitmapLowColor, which asks for ARGB_4444 pixels through the one static BitmapFactory.Options
 * object shared by all such decodes. Nothing is cached, so each call decodes its frames anew, and
 * the caller owns the returned bitmaps.
 */
package com.valvinex.stagediver;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A character which is overlayed graphic. Handles showing of character in game.
 *
 */
public class Character {
    /**
     * Compile-time switch read only by loadBitmaps. When true, only even-indexed frames are
     * decoded and packed at the front of the result, so an 18-frame list gives 9 bitmaps in slots
     * 0 to 8 and nulls in slots 9 to 17. As false, every listed frame is decoded and the array is
     * full.
     */
    public static final boolean LOWMEMORY_MODE = false;

    /**
     * One options object shared by every loadBitmapLowColor call, and it carries state between
     * calls. Its preferred config is reset to ARGB_4444 right before each decode rather than once,
     * so a change made elsewhere through the same object cannot leak into the next frame.
     * getBitmapForCharacter does not pass it, so portraits decode with default options.
     */
    private static BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

    /**
     * Each switch on this type in the class has a case for all three values. The default branches
     * are reached only if a value is added without updating them. A null value throws
     * NullPointerException from the switch itself before any case runs.
     */
    public enum CharacterType {Guitarist, Singer, Synthetizer}
    /**
     * Each of the three per-character methods has a case for all seven values, so every character
     * and animation pair yields a frame array. Frame counts are the same across characters: 42 for
     * PlayingMusic, 18 for PlayingTowardsCrowd, Jumping and FloatingOnCrowd, and 24 for the two
     * falling animations and GoingDownFromCrowd.
     */
    public enum AnimationType {
        PlayingMusic, PlayingTowardsCrowd, Jumping, FallingOnCrowd, FallingOnGround, FloatingOnCrowd, GoingDownFromCrowd }

    /**
     * Returns a fixed display name for each character type. No resources are consulted, so the
     * names are the same under every locale. An unhandled value raises Error rather than an
     * Exception, so a caller's catch (Exception e) will not intercept it.
     */
    public static String getCharacterName(final CharacterType type) {
        String name;
        switch (type) {
            case Guitarist:
                name = "Agoni";
                break;
            case Singer:
                name = "Artani";
                break;
            case Synthetizer:
                name = "Rina";
                break;
            default:
                // Thrown as Error so an out-of-sync enum fails loudly at the call instead of
                // returning a null name.
                throw new Error("Unknown character type: " + type);
        }
        return name;
    }

    /**
     * Decodes the large portrait for the character on every call, with no cache, so repeated calls
     * allocate separate bitmaps. No options object is passed, unlike the animation frames. The
     * portrait therefore keeps the decoder's default config and not the reduced ARGB_4444 format.
     * BitmapFactory.decodeResource returns null when the resource cannot be decoded, and that null
     * is passed straight back to the caller.
     */
    public static Bitmap getBitmapForCharacter(Context c, CharacterType type) {
        Bitmap ret;
        switch (type) {
            case Guitarist:
                // The portrait resource is not chosen by enum order: Guitarist takes the second
                // portrait, Singer the first and Synthetizer the third, so keep this mapping when
                // adding portraits.
                ret = BitmapFactory.decodeResource(c.getResources(), R.drawable.character_big_02);
                break;
            case Singer:
                ret = BitmapFactory.decodeResource(c.getResources(), R.drawable.character_big_01);
                break;
            case Synthetizer: {
                ret = BitmapFactory.decodeResource(c.getResources(), R.drawable.character_big_03);
                break;
            }

            default:
                // Reached only for an enum value with no case here. The lower-case "unknown"
                // differs from the messages in the other switches, so search for both spellings in
                // logs.
                throw new Error("unknown character type: " + type);
        }
        return ret;
    }

    /**
     * Entry point for animation frames. It only dispatches on character type, and the chosen
     * method then dispatches on animation type. For example, Singer with Jumping goes to
     * getBitmapsForAnimationSinger and returns 18 freshly decoded frames. Every call decodes
     * again, so callers that replay an animation should keep the returned array rather than call
     * here each frame.
     */
    public static Bitmap[] getBitmapsForAnimation(Context context, CharacterType characterType, AnimationType animType) {
        Bitmap[] ret;
        switch (characterType) {
            case Guitarist:
                ret = getBitmapsForAnimationGuitarist(context, animType);
                break;
            case Singer:
                ret = getBitmapsForAnimationSinger(context, animType);
                break;
            case Synthetizer:
                ret = getBitmapsForAnimationSynthetizer(context, animType);
                break;
            default:
                // Same Error-on-unknown rule as the other switches; an added character type needs
                // a new private method and a case here.
                throw new Error("Unknown character type: " + characterType);
        }
        return ret;
    }

    /**
     * Frame lists for the Guitarist. Array order is playback order, so reordering ids reorders the
     * animation. Each case builds its id array inline and passes it to loadBitmaps, which returns
     * an array of the same length.
     */
    private static Bitmap[] getBitmapsForAnimationGuitarist(Context context, AnimationType animType) {
        Bitmap[] ret;
        switch (animType) {
            case PlayingMusic:
                // PlayingMusic joins two sequences: 18 frames from the first set, then 24 from a
                // second set. That gives 42 frames, with index 18 being the first frame of the
                // second set.
                ret = loadBitmaps(context, new int[] {
                        R.drawable.photographer_anim_001_v004x00001,
                    R.drawable.photographer_anim_001_v004x00002,
                    R.drawable.photographer_anim_001_v004x00003,
                    R.drawable.photographer_anim_001_v004x00004,
                    R.drawable.photographer_anim_001_v004x00005,
                    R.drawable.photographer_anim_001_v004x00006,
                    R.drawable.photographer_anim_001_v004x00007,
                    R.drawable.photographer_anim_001_v004x00008,
                    R.drawable.photographer_anim_001_v004x00009,
                    R.drawable.photographer_anim_001_v004x00010,
                    R.drawable.photographer_anim_001_v004x00011,
                    R.drawable.photographer_anim_001_v004x00012,
                    R.drawable.photographer_anim_001_v004x00013,
                    R.drawable.photographer_anim_001_v004x00014,
                    R.drawable.photographer_anim_001_v004x00015,
                    R.drawable.photographer_anim_001_v004x00016,
                    R.drawable.photographer_anim_001_v004x00017,
                    R.drawable.photographer_anim_001_v004x00018,
                    R.drawable.photographer_anim_005_v012x00001,
                    R.drawable.photographer_anim_005_v012x00002,
                    R.drawable.photographer_anim_005_v012x00003,
                    R.drawable.photographer_anim_005_v012x00004,
                    R.drawable.photographer_anim_005_v012x00005,
                    R.drawable.photographer_anim_005_v012x00006,
                    R.drawable.photographer_anim_005_v012x00007,
                    R.drawable.photographer_anim_005_v012x00008,
                    R.drawable.photographer_anim_005_v012x00009,
                    R.drawable.photographer_anim_005_v012x00010,
                    R.drawable.photographer_anim_005_v012x00011,
                    R.drawable.photographer_anim_005_v012x00012,
                    R.drawable.photographer_anim_005_v012x00013,
                    R.drawable.photographer_anim_005_v012x00014,
                    R.drawable.photographer_anim_005_v012x00015,
                    R.drawable.photographer_anim_005_v012x00016,
                    R.drawable.photographer_anim_005_v012x00017,
                    R.drawable.photographer_anim_005_v012x00018,
                    R.drawable.photographer_anim_005_v012x00019,
                    R.drawable.photographer_anim_005_v012x00020,
                    R.drawable.photographer_anim_005_v012x00021,
                    R.drawable.photographer_anim_005_v012x00022,
                    R.drawable.photographer_anim_005_v012x00023,
                    R.drawable.photographer_anim_005_v012x00024,
                });
                break;
            case PlayingTowardsCrowd:
                // 18 frames, one sequence, decoded in listed order.
                ret = loadBitmaps(context, new int[] {
                    R.drawable.photographer_anim_002_v004x00001,
                    R.drawable.photographer_anim_002_v004x00002,
                    R.drawable.photographer_anim_002_v004x00003,
                    R.drawable.photographer_anim_002_v004x00004,
                    R.drawable.photographer_anim_002_v004x00005,
                    R.drawable.photographer_anim_002_v004x00006,
                    R.drawable.photographer_anim_002_v004x00007,
                    R.drawable.photographer_anim_002_v004x00008,
                    R.drawable.photographer_anim_002_v004x00009,
                    R.drawable.photographer_anim_002_v004x00010,
                    R.drawable.photographer_anim_002_v004x00011,
                    R.drawable.photographer_anim_002_v004x00012,
                    R.drawable.photographer_anim_002_v004x00013,
                    R.drawable.photographer_anim_002_v004x00014,
                    R.drawable.photographer_anim_002_v004x00015,
                    R.drawable.photographer_anim_002_v004x00016,
                    R.drawable.photographer_anim_002_v004x00017,
                    R.drawable.photographer_anim_002_v004x00018,

                });
                break;
            case Jumping:
                // 18 frames in one sequence.
                ret = loadBitmaps(context, new int[] {
                    R.drawable.photographer_anim_003_v004x00001,
                    R.drawable.photographer_anim_003_v004x00002,
                    R.drawable.photographer_anim_003_v004x00003,
                    R.drawable.photographer_anim_003_v004x00004,
                    R.drawable.photographer_anim_003_v004x00005,
                    R.drawable.photographer_anim_003_v004x00006,
                    R.drawable.photographer_anim_003_v004x00007,
                    R.drawable.photographer_anim_003_v004x00008,
                    R.drawable.photographer_anim_003_v004x00009,
                    R.drawable.photographer_anim_003_v004x00010,
                    R.drawable.photographer_anim_003_v004x00011,
                    R.drawable.photographer_anim_003_v004x00012,
                    R.drawable.photographer_anim_003_v004x00013,
                    R.drawable.photographer_anim_003_v004x00014,
                    R.drawable.photographer_anim_003_v004x00015,
                    R.drawable.photographer_anim_003_v004x00016,
                    R.drawable.photographer_anim_003_v004x00017,
                    R.drawable.photographer_anim_003_v004x00018,

                });
                break;
            case FallingOnCrowd:
                // 24 frames. These ids follow a different naming pattern from the other cases, so
                // match it exactly when adding frames.
                ret = loadBitmaps(context, new int[] {
                    R.drawable.photographer_anim_008_v00300001,
                    R.drawable.photographer_anim_008_v00300002,
                    R.drawable.photographer_anim_008_v00300003,
                    R.drawable.photographer_anim_008_v00300004,
                    R.drawable.photographer_anim_008_v00300005,
                    R.drawable.photographer_anim_008_v00300006,
                    R.drawable.photographer_anim_008_v00300007,
                    R.drawable.photographer_anim_008_v00300008,
                    R.drawable.photographer_anim_008_v00300009,
                    R.drawable.photographer_anim_008_v00300010,
                    R.drawable.photographer_anim_008_v00300011,
                    R.drawable.photographer_anim_008_v00300012,
                    R.drawable.photographer_anim_008_v00300013,
                    R.drawable.photographer_anim_008_v00300014,
                    R.drawable.photographer_anim_008_v00300015,
                    R.drawable.photographer_anim_008_v00300016,
                    R.drawable.photographer_anim_008_v00300017,
                    R.drawable.photographer_anim_008_v00300018,
                    R.drawable.photographer_anim_008_v00300019,
                    R.drawable.photographer_anim_008_v00300020,
                    R.drawable.photographer_anim_008_v00300021,
                    R.drawable.photographer_anim_008_v00300022,
                    R.drawable.photographer_anim_008_v00300023,
                    R.drawable.photographer_anim_008_v00300024,
                });
                break;
            case FallingOnGround:
                // 24 frames, same naming pattern as FallingOnCrowd.
                ret = loadBitmaps(context, new int[] {
                    R.drawable.photographer_anim_007_v00300001,
                    R.drawable.photographer_anim_007_v00300002,
                    R.drawable.photographer_anim_007_v00300003,
                    R.drawable.photographer_anim_007_v00300004,
                    R.drawable.photographer_anim_007_v00300005,
                    R.drawable.photographer_anim_007_v00300006,
                    R.drawable.photographer_anim_007_v00300007,
                    R.drawable.photographer_anim_007_v00300008,
                    R.drawable.photographer_anim_007_v00300009,
                    R.drawable.photographer_anim_007_v00300010,
                    R.drawable.photographer_anim_007_v00300011,
                    R.drawable.photographer_anim_007_v00300012,
                    R.drawable.photographer_anim_007_v00300013,
                    R.drawable.photographer_anim_007_v00300014,
                    R.drawable.photographer_anim_007_v00300015,
                    R.drawable.photographer_anim_007_v00300016,
                    R.drawable.photographer_anim_007_v00300017,
                    R.drawable.photographer_anim_007_v00300018,
                    R.drawable.photographer_anim_007_v00300019,
                    R.drawable.photographer_anim_007_v00300020,
                    R.drawable.photographer_anim_007_v00300021,
                    R.drawable.photographer_anim_007_v00300022,
                    R.drawable.photographer_anim_007_v00300023,
                    R.drawable.photographer_anim_007_v00300024,
                });
                break;
            case FloatingOnCrowd:
                // 18 frames in one sequence.
                ret = loadBitmaps(context, new int[] {
                    R.drawable.photographer_anim_004_v005x00001,
                    R.drawable.photographer_anim_004_v005x00002,
                    R.drawable.photographer_anim_004_v005x00003,
                    R.drawable.photographer_anim_004_v005x00004,
                    R.drawable.photographer_anim_004_v005x00005,
                    R.drawable.photographer_anim_004_v005x00006,
                    R.drawable.photographer_anim_004_v005x00007,
                    R.drawable.photographer_anim_004_v005x00008,
                    R.drawable.photographer_anim_004_v005x00009,
                    R.drawable.photographer_anim_004_v005x00010,
                    R.drawable.photographer_anim_004_v005x00011,
                    R.drawable.photographer_anim_004_v005x00012,
                    R.drawable.photographer_anim_004_v005x00013,
                    R.drawable.photographer_anim_004_v005x00014,
                    R.drawable.photographer_anim_004_v005x00015,
                    R.drawable.photographer_anim_004_v005x00016,
                    R.drawable.photographer_anim_004_v005x00017,
                    R.drawable.photographer_anim_004_v005x00018,

                });
                break;
            case GoingDownFromCrowd:
                // 24 frames in one sequence.
                ret = loadBitmaps(context, new int[] {
                    R.drawable.photographer_anim_006_v003x00001,
                    R.drawable.photographer_anim_006_v003x00002,
                    R.drawable.photographer_anim_006_v003x00003,
                    R.drawable.photographer_anim_006_v003x00004,
                    R.drawable.photographer_anim_006_v003x00005,
                    R.drawable.photographer_anim_006_v003x00006,
                    R.drawable.photographer_anim_006_v003x00007,
                    R.drawable.photographer_anim_006_v003x00008,
                    R.drawable.photographer_anim_006_v003x00009,
                    R.drawable.photographer_anim_006_v003x00010,
                    R.drawable.photographer_anim_006_v003x00011,
                    R.drawable.photographer_anim_006_v003x00012,
                    R.drawable.photographer_anim_006_v003x00013,
                    R.drawable.photographer_anim_006_v003x00014,
                    R.drawable.photographer_anim_006_v003x00015,
                    R.drawable.photographer_anim_006_v003x00016,
                    R.drawable.photographer_anim_006_v003x00017,
                    R.drawable.photographer_anim_006_v003x00018,
                    R.drawable.photographer_anim_006_v003x00019,
                    R.drawable.photographer_anim_006_v003x00020,
                    R.drawable.photographer_anim_006_v003x00021,
                    R.drawable.photographer_anim_006_v003x00022,
                    R.drawable.photographer_anim_006_v003x00023,
                    R.drawable.photographer_anim_006_v003x00024,
                });
                break;
            default:
                // Unreachable while all seven animation types have a case above; an added
                // animation type lands here until this method gets a case for it.
                throw new Error("Unknown animation type: " + animType);
        }
        return ret;
    }

    /**
     * Frame lists for the Singer, built the same way as the Guitarist's. The counts per animation
     * match too, so code that assumes a frame count for an animation sees the same count for this
     * character.
     */
    private static Bitmap[] getBitmapsForAnimationSinger(Context context, AnimationType animType) {
        Bitmap[] ret;
        switch (animType) {
            case PlayingMusic:
                // PlayingMusic again joins two sequences, 18 frames then 24, for 42 in total. The
                // second sequence starts at index 18.
                ret = loadBitmaps(context, new int[] {
                    R.drawable.karate_kid_anim_001_v004x00001,
                    R.drawable.karate_kid_anim_001_v004x00002,
                    R.drawable.karate_kid_anim_001_v004x00003,
                    R.drawable.karate_kid_anim_001_v004x00004,
                    R.drawable.karate_kid_anim_001_v004x00005,
                    R.drawable.karate_kid_anim_001_v004x00006,
                    R.drawable.karate_kid_anim_001_v004x00007,
                    R.drawable.karate_kid_anim_001_v004x00008,
                    R.drawable.karate_kid_anim_001_v004x00009,
                    R.drawable.karate_kid_anim_001_v004x00010,
                    R.drawable.karate_kid_anim_001_v004x00011,
                    R.drawable.karate_kid_anim_001_v004x00012,
                    R.drawable.karate_kid_anim_001_v004x00013,
                    R.drawable.karate_kid_anim_001_v004x00014,
                    R.drawable.karate_kid_anim_001_v004x00015,
                    R.drawable.karate_kid_anim_001_v004x00016,
                    R.drawable.karate_kid_anim_001_v004x00017,
                    R.drawable.karate_kid_anim_001_v004x00018,
                    R.drawable.karate_kid_anim_005_v010x00001,
                    R.drawable.karate_kid_anim_005_v010x00002,
                    R.drawable.karate_kid_anim_005_v010x00003,
                    R.drawable.karate_kid_anim_005_v010x00004,
                    R.drawable.karate_kid_anim_005_v010x00005,
                    R.drawable.karate_kid_anim_005_v010x00006,
                    R.drawable.karate_kid_anim_005_v010x00007,
                    R.drawable.karate_kid_anim_005_v010x00008,
                    R.drawable.karate_kid_anim_005_v010x00009,
                    R.drawable.karate_kid_anim_005_v010x00010,
                    R.drawable.karate_kid_anim_005_v010x00011,
                    R.drawable.karate_kid_anim_005_v010x00012,
                    R.drawable.karate_kid_anim_005_v010x00013,
                    R.drawable.karate_kid_anim_005_v010x00014,
                    R.drawable.karate_kid_anim_005_v010x00015,
                    R.drawable.karate_kid_anim_005_v010x00016,
                    R.drawable.karate_kid_anim_005_v010x00017,
                    R.drawable.karate_kid_anim_005_v010x00018,
                    R.drawable.karate_kid_anim_005_v010x00019,
                    R.drawable.karate_kid_anim_005_v010x00020,
                    R.drawable.karate_kid_anim_005_v010x00021,
                    R.drawable.karate_kid_anim_005_v010x00022,
                    R.drawable.karate_kid_anim_005_v010x00023,
                    R.drawable.karate_kid_anim_005_v010x00024,
                });
                break;
            case PlayingTowardsCrowd:
                // 18 frames in one sequence.
                ret = loadBitmaps(context, new int[] {
                        R.drawable.karate_kid_anim_002_v003x00001,
                        R.drawable.karate_kid_anim_002_v003x00002,
                        R.drawable.karate_kid_anim_002_v003x00003,
                        R.drawable.karate_kid_anim_002_v003x00004,
                        R.drawable.karate_kid_anim_002_v003x00005,
                        R.drawable.karate_kid_anim_002_v003x00006,
                        R.drawable.karate_kid_anim_002_v003x00007,
                        R.drawable.karate_kid_anim_002_v003x00008,
                        R.drawable.karate_kid_anim_002_v003x00009,
                        R.drawable.karate_kid_anim_002_v003x00010,
                        R.drawable.karate_kid_anim_002_v003x00011,
                        R.drawable.karate_kid_anim_002_v003x00012,
                        R.drawable.karate_kid_anim_002_v003x00013,
                        R.drawable.karate_kid_anim_002_v003x00014,
                        R.drawable.karate_kid_anim_002_v003x00015,
                        R.drawable.karate_kid_anim_002_v003x00016,
                        R.drawable.karate_kid_anim_002_v003x00017,
                        R.drawable.karate_kid_anim_002_v003x00018,

                });
                break;
            case Jumping:
                // 18 frames in one sequence.
                ret = loadBitmaps(context, new int[] {
                        R.drawable.karate_kid_anim_003_v003x00001,
                        R.drawable.karate_kid_anim_003_v003x00002,
                        R.drawable.karate_kid_anim_003_v003x00003,
                        R.drawable.karate_kid_anim_003_v003x00004,
                        R.drawable.karate_kid_anim_003_v003x00005,
                        R.drawable.karate_kid_anim_003_v003x00006,
                        R.drawable.karate_kid_anim_003_v003x00007,
                        R.drawable.karate_kid_anim_003_v003x00008,
                        R.drawable.karate_kid_anim_003_v003x00009,
                        R.drawable.karate_kid_anim_003_v003x00010,
                        R.drawable.karate_kid_anim_003_v003x00011,
                        R.drawable.karate_kid_anim_003_v003x00012,
                        R.drawable.karate_kid_anim_003_v003x00013,
                        R.drawable.karate_kid_anim_003_v003x00014,
                        R.drawable.karate_kid_anim_003_v003x00015,
                        R.drawable.karate_kid_anim_003_v003x00016,
                        R.drawable.karate_kid_anim_003_v003x00017,
                        R.drawable.karate_kid_anim_003_v003x00018,

                });
                break;
            case FallingOnCrowd:
                // 24 frames, using the naming pattern without the separator seen in most other
                // ids.
                ret = loadBitmaps(context, new int[] {
                        R.drawable.karate_kid_anim_008_v00200001,
                        R.drawable.karate_kid_anim_008_v00200002,
                        R.drawable.karate_kid_anim_008_v00200003,
                        R.drawable.karate_kid_anim_008_v00200004,
                        R.drawable.karate_kid_anim_008_v00200005,
                        R.drawable.karate_kid_anim_008_v00200006,
                        R.drawable.karate_kid_anim_008_v00200007,
                        R.drawable.karate_kid_anim_008_v00200008,
                        R.drawable.karate_kid_anim_008_v00200009,
                        R.drawable.karate_kid_anim_008_v00200010,
                        R.drawable.karate_kid_anim_008_v00200011,
                        R.drawable.karate_kid_anim_008_v00200012,
                        R.drawable.karate_kid_anim_008_v00200013,
                        R.drawable.karate_kid_anim_008_v00200014,
                        R.drawable.karate_kid_anim_008_v00200015,
                        R.drawable.karate_kid_anim_008_v00200016,
                        R.drawable.karate_kid_anim_008_v00200017,
                        R.drawable.karate_kid_anim_008_v00200018,
                        R.drawable.karate_kid_anim_008_v00200019,
                        R.drawable.karate_kid_anim_008_v00200020,
                        R.drawable.karate_kid_anim_008_v00200021,
                        R.drawable.karate_kid_anim_008_v00200022,
                        R.drawable.karate_kid_anim_008_v00200023,
                        R.drawable.karate_kid_anim_008_v00200024,

                });
                break;
            case FallingOnGround:
                // 24 frames in one sequence.
                ret = loadBitmaps(context, new int[] {
                        R.drawable.karate_kid_anim_007_v00200001,
                        R.drawable.karate_kid_anim_007_v00200002,
                        R.drawable.karate_kid_anim_007_v00200003,
                        R.drawable.karate_kid_anim_007_v00200004,
                        R.drawable.karate_kid_anim_007_v00200005,
                        R.drawable.karate_kid_anim_007_v00200006,
                        R.drawable.karate_kid_anim_007_v00200007,
                        R.drawable.karate_kid_anim_007_v00200008,
                        R.drawable.karate_kid_anim_007_v00200009,
                        R.drawable.karate_kid_anim_007_v00200010,
                        R.drawable.karate_kid_anim_007_v00200011,
                        R.drawable.karate_kid_anim_007_v00200012,
                        R.drawable.karate_kid_anim_007_v00200013,
                        R.drawable.karate_kid_anim_007_v00200014,
                        R.drawable.karate_kid_anim_007_v00200015,
                        R.drawable.karate_kid_anim_007_v00200016,
                        R.drawable.karate_kid_anim_007_v00200017,
                        R.drawable.karate_kid_anim_007_v00200018,
                        R.drawable.karate_kid_anim_007_v00200019,
                        R.drawable.karate_kid_anim_007_v00200020,
                        R.drawable.karate_kid_anim_007_v00200021,
                        R.drawable.karate_kid_anim_007_v00200022,
                        R.drawable.karate_kid_anim_007_v00200023,
                        R.drawable.karate_kid_anim_007_v00200024,
                });
                break;
            case FloatingOnCrowd:
                // 18 frames in one sequence.
                ret = loadBitmaps(context, new int[] {
                        R.drawable.karate_kid_anim_004_v003x00001,
                        R.drawable.karate_kid_anim_004_v003x00002,
                        R.drawable.karate_kid_anim_004_v003x00003,
                        R.drawable.karate_kid_anim_004_v003x00004,
                        R.drawable.karate_kid_anim_004_v003x00005,
                        R.drawable.karate_kid_anim_004_v003x00006,
                        R.drawable.karate_kid_anim_004_v003x00007,
                        R.drawable.karate_kid_anim_004_v003x00008,
                        R.drawable.karate_kid_anim_004_v003x00009,
                        R.drawable.karate_kid_anim_004_v003x00010,
                        R.drawable.karate_kid_anim_004_v003x00011,
                        R.drawable.karate_kid_anim_004_v003x00012,
                        R.drawable.karate_kid_anim_004_v003x00013,
                        R.drawable.karate_kid_anim_004_v003x00014,
                        R.drawable.karate_kid_anim_004_v003x00015,
                        R.drawable.karate_kid_anim_004_v003x00016,
                        R.drawable.karate_kid_anim_004_v003x00017,
                        R.drawable.karate_kid_anim_004_v003x00018,

                });
                break;
            case GoingDownFromCrowd:
                // 24 frames. Unlike the Guitarist's GoingDownFromCrowd ids, these use the pattern
                // without the separator.
                ret = loadBitmaps(context, new int[] {
                        R.drawable.karate_kid_anim_006_v00300001,
                        R.drawable.karate_kid_anim_006_v00300002,
                        R.drawable.karate_kid_anim_006_v00300003,
                        R.drawable.karate_kid_anim_006_v00300004,
                        R.drawable.karate_kid_anim_006_v00300005,
                        R.drawable.karate_kid_anim_006_v00300006,
                        R.drawable.karate_kid_anim_006_v00300007,
                        R.drawable.karate_kid_anim_006_v00300008,
                        R.drawable.karate_kid_anim_006_v00300009,
                        R.drawable.karate_kid_anim_006_v00300010,
                        R.drawable.karate_kid_anim_006_v00300011,
                        R.drawable.karate_kid_anim_006_v00300012,
                        R.drawable.karate_kid_anim_006_v00300013,
                        R.drawable.karate_kid_anim_006_v00300014,
                        R.drawable.karate_kid_anim_006_v00300015,
                        R.drawable.karate_kid_anim_006_v00300016,
                        R.drawable.karate_kid_anim_006_v00300017,
                        R.drawable.karate_kid_anim_006_v00300018,
                        R.drawable.karate_kid_anim_006_v00300019,
                        R.drawable.karate_kid_anim_006_v00300020,
                        R.drawable.karate_kid_anim_006_v00300021,
                        R.drawable.karate_kid_anim_006_v00300022,
                        R.drawable.karate_kid_anim_006_v00300023,
                        R.drawable.karate_kid_anim_006_v00300024,
                });
                break;
            default:
                // Same Error-on-unknown behaviour as the Guitarist method.
                throw new Error("Unknown animation type: " + animType);
        }
        return ret;
    }

    /**
     * Frame lists for the Synthetizer, built the same way as for the other two characters, with
     * the same counts per animation.
     */
    private static Bitmap[] getBitmapsForAnimationSynthetizer(Context context, AnimationType animType) {
        Bitmap[] ret;
        switch (animType) {
            case PlayingMusic:
                // PlayingMusic is 18 frames from the first set followed by 24 from the second, 42
                // in total.
                ret = loadBitmaps(context, new int[] {
                        R.drawable.girl_anim_001_v004x00001,
                        R.drawable.girl_anim_001_v004x00002,
                        R.drawable.girl_anim_001_v004x00003,
                        R.drawable.girl_anim_001_v004x00004,
                        R.drawable.girl_anim_001_v004x00005,
                        R.drawable.girl_anim_001_v004x00006,
                        R.drawable.girl_anim_001_v004x00007,
                        R.drawable.girl_anim_001_v004x00008,
                        R.drawable.girl_anim_001_v004x00009,
                        R.drawable.girl_anim_001_v004x00010,
                        R.drawable.girl_anim_001_v004x00011,
                        R.drawable.girl_anim_001_v004x00012,
                        R.drawable.girl_anim_001_v004x00013,
                        R.drawable.girl_anim_001_v004x00014,
                        R.drawable.girl_anim_001_v004x00015,
                        R.drawable.girl_anim_001_v004x00016,
                        R.drawable.girl_anim_001_v004x00017,
                        R.drawable.girl_anim_001_v004x00018,
                        R.drawable.girl_anim_005_v012x00001,
                        R.drawable.girl_anim_005_v012x00002,
                        R.drawable.girl_anim_005_v012x00003,
                        R.drawable.girl_anim_005_v012x00004,
                        R.drawable.girl_anim_005_v012x00005,
                        R.drawable.girl_anim_005_v012x00006,
                        R.drawable.girl_anim_005_v012x00007,
                        R.drawable.girl_anim_005_v012x00008,
                        R.drawable.girl_anim_005_v012x00009,
                        R.drawable.girl_anim_005_v012x00010,
                        R.drawable.girl_anim_005_v012x00011,
                        R.drawable.girl_anim_005_v012x00012,
                        R.drawable.girl_anim_005_v012x00013,
                        R.drawable.girl_anim_005_v012x00014,
                        R.drawable.girl_anim_005_v012x00015,
                        R.drawable.girl_anim_005_v012x00016,
                        R.drawable.girl_anim_005_v012x00017,
                        R.drawable.girl_anim_005_v012x00018,
                        R.drawable.girl_anim_005_v012x00019,
                        R.drawable.girl_anim_005_v012x00020,
                        R.drawable.girl_anim_005_v012x00021,
                        R.drawable.girl_anim_005_v012x00022,
                        R.drawable.girl_anim_005_v012x00023,
                        R.drawable.girl_anim_005_v012x00024,
                });
                break;
            case PlayingTowardsCrowd:
                // 18 frames in one sequence.
                ret = loadBitmaps(context, new int[] {
                        R.drawable.girl_anim_002_v004x00001,
                        R.drawable.girl_anim_002_v004x00002,
                        R.drawable.girl_anim_002_v004x00003,
                        R.drawable.girl_anim_002_v004x00004,
                        R.drawable.girl_anim_002_v004x00005,
                        R.drawable.girl_anim_002_v004x00006,
                        R.drawable.girl_anim_002_v004x00007,
                        R.drawable.girl_anim_002_v004x00008,
                        R.drawable.girl_anim_002_v004x00009,
                        R.drawable.girl_anim_002_v004x00010,
                        R.drawable.girl_anim_002_v004x00011,
                        R.drawable.girl_anim_002_v004x00012,
                        R.drawable.girl_anim_002_v004x00013,
                        R.drawable.girl_anim_002_v004x00014,
                        R.drawable.girl_anim_002_v004x00015,
                        R.drawable.girl_anim_002_v004x00016,
                        R.drawable.girl_anim_002_v004x00017,
                        R.drawable.girl_anim_002_v004x00018,

                });
                break;
            case Jumping:
                // 18 frames in one sequence.
                ret = loadBitmaps(context, new int[] {
                        R.drawable.girl_anim_003_v007x00001,
                        R.drawable.girl_anim_003_v007x00002,
                        R.drawable.girl_anim_003_v007x00003,
                        R.drawable.girl_anim_003_v007x00004,
                        R.drawable.girl_anim_003_v007x00005,
                        R.drawable.girl_anim_003_v007x00006,
                        R.drawable.girl_anim_003_v007x00007,
                        R.drawable.girl_anim_003_v007x00008,
                        R.drawable.girl_anim_003_v007x00009,
                        R.drawable.girl_anim_003_v007x00010,
                        R.drawable.girl_anim_003_v007x00011,
                        R.drawable.girl_anim_003_v007x00012,
                        R.drawable.girl_anim_003_v007x00013,
                        R.drawable.girl_anim_003_v007x00014,
                        R.drawable.girl_anim_003_v007x00015,
                        R.drawable.girl_anim_003_v007x00016,
                        R.drawable.girl_anim_003_v007x00017,
                        R.drawable.girl_anim_003_v007x00018,

                });
                break;
            case FallingOnCrowd:
                // 24 frames in one sequence.
                ret = loadBitmaps(context, new int[] {
                        R.drawable.girl_anim_008_v00300001,
                        R.drawable.girl_anim_008_v00300002,
                        R.drawable.girl_anim_008_v00300003,
                        R.drawable.girl_anim_008_v00300004,
                        R.drawable.girl_anim_008_v00300005,
                        R.drawable.girl_anim_008_v00300006,
                        R.drawable.girl_anim_008_v00300007,
                        R.drawable.girl_anim_008_v00300008,
                        R.drawable.girl_anim_008_v00300009,
                        R.drawable.girl_anim_008_v00300010,
                        R.drawable.girl_anim_008_v00300011,
                        R.drawable.girl_anim_008_v00300012,
                        R.drawable.girl_anim_008_v00300013,
                        R.drawable.girl_anim_008_v00300014,
                        R.drawable.girl_anim_008_v00300015,
                        R.drawable.girl_anim_008_v00300016,
                        R.drawable.girl_anim_008_v00300017,
                        R.drawable.girl_anim_008_v00300018,
                        R.drawable.girl_anim_008_v00300019,
                        R.drawable.girl_anim_008_v00300020,
                        R.drawable.girl_anim_008_v00300021,
                        R.drawable.girl_anim_008_v00300022,
                        R.drawable.girl_anim_008_v00300023,
                        R.drawable.girl_anim_008_v00300024,

                });
                break;
            case FallingOnGround:
                // 24 frames in one sequence.
                ret = loadBitmaps(context, new int[] {
                        R.drawable.girl_anim_007_v00200001,
                        R.drawable.girl_anim_007_v00200002,
                        R.drawable.girl_anim_007_v00200003,
                        R.drawable.girl_anim_007_v00200004,
                        R.drawable.girl_anim_007_v00200005,
                        R.drawable.girl_anim_007_v00200006,
                        R.drawable.girl_anim_007_v00200007,
                        R.drawable.girl_anim_007_v00200008,
                        R.drawable.girl_anim_007_v00200009,
                        R.drawable.girl_anim_007_v00200010,
                        R.drawable.girl_anim_007_v00200011,
                        R.drawable.girl_anim_007_v00200012,
                        R.drawable.girl_anim_007_v00200013,
                        R.drawable.girl_anim_007_v00200014,
                        R.drawable.girl_anim_007_v00200015,
                        R.drawable.girl_anim_007_v00200016,
                        R.drawable.girl_anim_007_v00200017,
                        R.drawable.girl_anim_007_v00200018,
                        R.drawable.girl_anim_007_v00200019,
                        R.drawable.girl_anim_007_v00200020,
                        R.drawable.girl_anim_007_v00200021,
                        R.drawable.girl_anim_007_v00200022,
                        R.drawable.girl_anim_007_v00200023,
                        R.drawable.girl_anim_007_v00200024,
                });
                break;
            case FloatingOnCrowd:
                // 18 frames in one sequence.
                ret = loadBitmaps(context, new int[] {
                        R.drawable.girl_anim_004_v003x00001,
                        R.drawable.girl_anim_004_v003x00002,
                        R.drawable.girl_anim_004_v003x00003,
                        R.drawable.girl_anim_004_v003x00004,
                        R.drawable.girl_anim_004_v003x00005,
                        R.drawable.girl_anim_004_v003x00006,
                        R.drawable.girl_anim_004_v003x00007,
                        R.drawable.girl_anim_004_v003x00008,
                        R.drawable.girl_anim_004_v003x00009,
                        R.drawable.girl_anim_004_v003x00010,
                        R.drawable.girl_anim_004_v003x00011,
                        R.drawable.girl_anim_004_v003x00012,
                        R.drawable.girl_anim_004_v003x00013,
                        R.drawable.girl_anim_004_v003x00014,
                        R.drawable.girl_anim_004_v003x00015,
                        R.drawable.girl_anim_004_v003x00016,
                        R.drawable.girl_anim_004_v003x00017,
                        R.drawable.girl_anim_004_v003x00018,

                });
                break;
            case GoingDownFromCrowd:
                // 24 frames in one sequence.
                ret = loadBitmaps(context, new int[] {
                        R.drawable.girl_anim_006_v00600001,
                        R.drawable.girl_anim_006_v00600002,
                        R.drawable.girl_anim_006_v00600003,
                        R.drawable.girl_anim_006_v00600004,
                        R.drawable.girl_anim_006_v00600005,
                        R.drawable.girl_anim_006_v00600006,
                        R.drawable.girl_anim_006_v00600007,
                        R.drawable.girl_anim_006_v00600008,
                        R.drawable.girl_anim_006_v00600009,
                        R.drawable.girl_anim_006_v00600010,
                        R.drawable.girl_anim_006_v00600011,
                        R.drawable.girl_anim_006_v00600012,
                        R.drawable.girl_anim_006_v00600013,
                        R.drawable.girl_anim_006_v00600014,
                        R.drawable.girl_anim_006_v00600015,
                        R.drawable.girl_anim_006_v00600016,
                        R.drawable.girl_anim_006_v00600017,
                        R.drawable.girl_anim_006_v00600018,
                        R.drawable.girl_anim_006_v00600019,
                        R.drawable.girl_anim_006_v00600020,
                        R.drawable.girl_anim_006_v00600021,
                        R.drawable.girl_anim_006_v00600022,
                        R.drawable.girl_anim_006_v00600023,
                        R.drawable.girl_anim_006_v00600024,
                });
                break;
            default:
                // Same Error-on-unknown behaviour as the other per-character methods.
                throw new Error("Unknown animation type: " + animType);
        }
        return ret;
    }


    /**
     * Decodes one resource and returns it in ARGB_4444, which stores 2 bytes per pixel instead of
     * the 4 of ARGB_8888. A 512 by 512 frame then takes 524,288 bytes instead of 1,048,576, which
     * matters when dozens of frames are held at once. It is public, so other code can use it for
     * single images. It shares the static options object with loadBitmaps.
     */
    public static Bitmap loadBitmapLowColor(Resources resources, int resId) {
        // inPreferredConfig is only a preference to the decoder, so the config of the result is
        // checked below rather than assumed.
        sBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        Bitmap decoded = BitmapFactory.decodeResource(resources, resId, sBitmapOptions);
        // The decoder may return another config, for example for some image formats, so a mismatch
        // is converted here to keep every frame in the same low-color format.
        if (decoded.getConfig() != Bitmap.Config.ARGB_4444) {
            // copy builds a new bitmap in the requested config. The false argument makes it
            // immutable, so callers must not draw into the returned frame. After a successful copy
            // the decoded original is no longer referenced and is left to the garbage collector,
            // not recycled here.
            Bitmap copy = decoded.copy(Bitmap.Config.ARGB_4444, false);
            if (copy != null) {
                return copy;
            } else {
                // Can return null, in which case recycling is not needed. Use original bitmap anyway
                return decoded;
            }

        } else {
            // The decoder already honoured ARGB_4444, so the decoded bitmap is returned as is,
            // with no copy and no extra allocation.
            return decoded;
        }
    }

    /**
     * Decodes each resource id in order into a new array of the same length as the input. j walks
     * the source ids and index walks the destination slots. The two stay equal unless
     * LOWMEMORY_MODE skips frames, in which case index lags behind j. An empty id array gives an
     * empty result.
     */
    private static Bitmap[] loadBitmaps(Context context, int[] bitmaps) {
        // Sized to the full id count in both modes, so the length alone does not tell how many
        // slots were filled when frames are skipped.
        final Bitmap[] ret = new Bitmap[bitmaps.length];
        int index = 0;
        for (int j = 0; j < bitmaps.length; j++) {
            final boolean load;
            // LOWMEMORY_MODE is a constant, so the same branch is taken for every frame of every
            // call.
            if (LOWMEMORY_MODE) {
                // Keeps frames 0, 2, 4 and so on. For 24 ids that is 12 frames, written to slots 0
                // to 11.
                load = j % 2 == 0;
            } else {
                load = true;
            }
            if (load) {
                // index is post-incremented, so the next kept frame goes into the next free slot,
                // keeping decoded frames contiguous from slot 0. Each decode goes through
                // loadBitmapLowColor, so every stored frame is ARGB_4444 or, if the copy failed,
                // the originally decoded bitmap.
                ret[index++] = loadBitmapLowColor(context.getResources(), bitmaps[j]);
            }
        }

        // The caller receives frames in the same order as the ids passed in, which is the playback
        // order set by the per-character methods.
        return ret;
    }


}
