/*
 * Lookup tables that turn an Operation.Type ordinal into a 1-based switch case number; ordinals
 * that are not set stay 0.
 */
package unnamed;

public final class OperationModeSwitchMaps {
    public static final int[] $SwitchMap$unnamed$Operation$Type = new int[Operation.Type.values().length];
    /**
     * The second table numbers ADD 1, REMOVE 2, REPLACE 3 and UNIT 4, while the first covers only
     * ADD 1 and REPLACE 2.
     */
    public static final int[] $SwitchMap$unnamed$Operation$Type$;

    static {
        Operation.Type add = Operation.Type.ADD;
        $SwitchMap$unnamed$Operation$Type[add.ordinal()] = 1;
        Operation.Type replace = Operation.Type.REPLACE;
        $SwitchMap$unnamed$Operation$Type[replace.ordinal()] = 2;
        $SwitchMap$unnamed$Operation$Type$ = new int[Operation.Type.values().length];
        $SwitchMap$unnamed$Operation$Type$[add.ordinal()] = 1;
        $SwitchMap$unnamed$Operation$Type$[Operation.Type.REMOVE.ordinal()] = 2;
        $SwitchMap$unnamed$Operation$Type$[replace.ordinal()] = 3;
        $SwitchMap$unnamed$Operation$Type$[Operation.Type.UNIT.ordinal()] = 4;
    }
}
