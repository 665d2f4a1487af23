package unnamed;

/**
 * One entry of the country list: the country's name and its phone code, as CountryCodeLoader reads
 * them from the bundled country asset.
 */
public class CountryCode {
    public final String name;
    public final String code;

    public CountryCode(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
