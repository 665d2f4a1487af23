/*
 * Gives scoped access to one MakeupConfig. The constructor hands the config and its freckleStyle
 * to FreckleMakeup. Each apply method builds a new helper object around the config from
 * getMakeupConfig() and runs the caller's block on it at once. The freckle style is read from and
 * written to that same config. Each apply method has a static $default companion that substitutes
 * a do-nothing block when the caller leaves the block out.
 */
package unnamed;

import com.ralbenex.makeup.sdk.config.MakeupConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MakeupEditor extends FreckleMakeup {
    public MakeupEditor(@NonNull2 MakeupConfig makeupConfig) {
        super(makeupConfig.freckleStyle, makeupConfig);
    }

    public final int getFreckleStyle() {
        return getMakeupConfig().freckleStyle;
    }

    public final void setFreckleStyle(int value) {
        // Stores clampInt(value, 0, 6) rather than value itself, and getFreckleStyle reads the
        // same config field back.
        getMakeupConfig().freckleStyle = clampInt(value, 0, 6);
    }

    /**
     * If bit 0 of the mask i is set, the block argument was omitted, so consumeModule, which does
     * nothing, replaces it. The last parameter is ignored and other mask bits are not checked.
     */
    public static void applyModule$default(MakeupEditor makeupEditor, Function1 function1, int i, Object unused) {
        if ((i & 1) != 0) {
            function1 = (Function1<MakeupModule, Unit>) MakeupEditor::consumeModule;
        }
        makeupEditor.applyModule(function1);
    }

    /**
     * Returns Unit.INSTANCE without touching its argument, so applyModule with the default block
     * only constructs a MakeupModule.
     */
    public static Unit consumeModule(MakeupModule makeup) {
        return Unit.INSTANCE;
    }

    /**
     * The block runs before this method returns, with a new MakeupModule on every call.
     */
    public final void applyModule(@NonNull2 Function1<? super MakeupModule, Unit> block) {
        block.invoke(new MakeupModule(getMakeupConfig()));
    }

    /**
     * Uses the same mask rule as applyModule$default, with consumeEffectItem as the default block.
     */
    public static void applyEffectItem$default(MakeupEditor makeupEditor, Function1 function1, int i, Object unused) {
        if ((i & 1) != 0) {
            function1 = (Function1<MakeupEffectItem, Unit>) MakeupEditor::consumeEffectItem;
        }
        makeupEditor.applyEffectItem(function1);
    }

    public static Unit consumeEffectItem(MakeupEffectItem makeup) {
        return Unit.INSTANCE;
    }

    public final void applyEffectItem(@NonNull2 Function1<? super MakeupEffectItem, Unit> block) {
        block.invoke(new MakeupEffectItem(getMakeupConfig()));
    }

    /**
     * Bit 0 of i selects consumeEffect as the block, just as in the other $default methods.
     */
    public static void applyEffect$default(MakeupEditor makeupEditor, Function1 function1, int i, Object unused) {
        if ((i & 1) != 0) {
            function1 = (Function1<MakeupEffect, Unit>) MakeupEditor::consumeEffect;
        }
        makeupEditor.applyEffect(function1);
    }

    public static Unit consumeEffect(MakeupEffect makeup) {
        return Unit.INSTANCE;
    }

    public final void applyEffect(@NonNull2 Function1<? super MakeupEffect, Unit> block) {
        block.invoke(new MakeupEffect(getMakeupConfig()));
    }

    public static void applyEffectSlot$default(MakeupEditor makeupEditor, Function1 function1, int i, Object unused) {
        if ((i & 1) != 0) {
            function1 = (Function1<MakeupEffectSlot, Unit>) MakeupEditor::consumeEffectSlot;
        }
        makeupEditor.applyEffectSlot(function1);
    }

    public static Unit consumeEffectSlot(MakeupEffectSlot makeup) {
        return Unit.INSTANCE;
    }

    public final void applyEffectSlot(@NonNull2 Function1<? super MakeupEffectSlot, Unit> block) {
        // The slot object is new per call but is built on the same config the other apply methods
        // use.
        block.invoke(new MakeupEffectSlot(getMakeupConfig()));
    }

    public static void applyFilter$default(MakeupEditor makeupEditor, Function1 function1, int i, Object unused) {
        if ((i & 1) != 0) {
            function1 = (Function1<MakeupFilter, Unit>) MakeupEditor::consumeFilter;
        }
        makeupEditor.applyFilter(function1);
    }

    public static Unit consumeFilter(MakeupFilter makeup) {
        return Unit.INSTANCE;
    }

    public final void applyFilter(@NonNull2 Function1<? super MakeupFilter, Unit> block) {
        block.invoke(new MakeupFilter(getMakeupConfig()));
    }

    public static void applyLayer$default(MakeupEditor makeupEditor, Function1 function1, int i, Object unused) {
        if ((i & 1) != 0) {
            function1 = (Function1<MakeupLayer, Unit>) MakeupEditor::consumeLayer;
        }
        makeupEditor.applyLayer(function1);
    }

    public static Unit consumeLayer(MakeupLayer makeup) {
        return Unit.INSTANCE;
    }

    public final void applyLayer(@NonNull2 Function1<? super MakeupLayer, Unit> block) {
        // As with the other apply methods, the block receives a layer object built on the shared
        // config.
        block.invoke(new MakeupLayer(getMakeupConfig()));
    }

    public static void applyAsset$default(MakeupEditor makeupEditor, Function1 function1, int i, Object unused) {
        if ((i & 1) != 0) {
            function1 = (Function1<MakeupAsset, Unit>) MakeupEditor::consumeAsset;
        }
        makeupEditor.applyAsset(function1);
    }

    public static Unit consumeAsset(MakeupAsset makeup) {
        return Unit.INSTANCE;
    }

    public final void applyAsset(@NonNull2 Function1<? super MakeupAsset, Unit> block) {
        block.invoke(new MakeupAsset(getMakeupConfig()));
    }
}
