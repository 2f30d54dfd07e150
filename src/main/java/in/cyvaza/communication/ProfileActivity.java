/*
 * Declares an empty class with no fields, methods or supertype.
 */
package in.cyvaza.communication;

public class ProfileActivity{
}
