package unnamed;

/**
 * 验证模式枚举
 */
public enum ValidationMode {
    // 严格验证
    STRICT,

    // 智能验证
    SMART,

    // 宽松验证
    LENIENT
}
