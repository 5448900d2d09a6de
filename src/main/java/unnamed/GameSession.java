package unnamed;

/**
 * A game session of the portal. GameActivity holds the current one and drops it when the game
 * ends; the session's own contents belong to the sign-in service, which is not part of this app.
 */
public class GameSession {
}
