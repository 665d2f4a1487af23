/*
 * A string value and code stamped on creation with an expiry time 24 hours later.
 */
package unnamed;

public class ValueData {
    public String value;
    public int code;
    public long expiredAt;

    public ValueData(String value, int code) {
        this.value = value;
        this.code = code;
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, so expiredAt is creation time plus one day in epoch
        // milliseconds.
        expiredAt = System.currentTimeMillis() + (24 * 60 * 60 * 1000);
    }

    @Override
    public String toString() {
        return "ValueData{" +
                "value='" + value + '\'' +
                ", code=" + code +
                ", expired=" + expiredAt +
                '}';
    }
}
