package com.baidu.paddle.lite;

/**
 * Paddle Lite 资源文件引用类
 * 由Android构建系统自动生成的资源索引类
 * 
 * 注意：此文件由系统自动生成，不建议手动修改
 */
public final class R {
    /**
     * 字符串资源引用子类
     */
    public static final class string {
        /**
         * 设备不支持提示文本资源ID
         */
        public static int not_supported_equipment = 2131822325;

        /**
         * 私有构造函数，防止实例化
         */
        private string() {}
    }
}
