/*
 * Stores a token's id, priority, value and expiry time in epoch milliseconds.
 */
package unnamed;

public class ExpiringToken {
    public long expiresAt;
    public String id;
    public int priority;
    public String token;

    public ExpiringToken(String id) {
        this.id = id;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * True only while expiresAt is strictly later than now; a fresh token has 0, so it is invalid.
     */
    public boolean isValid() {
        return this.expiresAt > System.currentTimeMillis();
    }

    public void invalidate() {
        this.expiresAt = 0L;
    }
}
