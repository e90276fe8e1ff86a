package app.ads.overlay;

/**
 * Stand-in for the leaderboard service client. No leaderboard service is reached here and nothing
 * enables one (sys.lc.lb is never set), so it makes no handler.
 */
final class AchievementStore {

    final AdRenderer createHandler(String name) {
        return null;
    }
}
