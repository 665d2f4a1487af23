/*
 * Always throws a DynamoDBMappingException whose message is msg followed by both objects' string
 * forms, with a null shown as "null".
 */
package unnamed;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;

public final class MappingExceptions {
    public static void throwMappingException(String msg, Object obj, Object obj2) {
        throw new DynamoDBMappingException(new StringBuilder(msg).append(obj).append(obj2).toString());
    }
}
