package co.ravesocial.bigfishscenepack;

/**
 * Stand-in for the sign-in scene's sign-up data; the stand-in scene never has any.
 */
public class BigFishSignUpData {
}
