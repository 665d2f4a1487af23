package com.belroro.ads;

/**
 * 应用程序资源引用类
 * 由Android资源编译工具自动生成，包含资源的ID引用
 * 注意：此文件由构建系统自动生成，不应手动修改
 */
public final class R {
    /**
     * 属性资源引用类
     */
    public static final class attr {
        /**
         * 广告标签属性ID
         */
        public static int adTag = 2130968622;
        
        /**
         * 宽高比属性ID
         */
        public static int aspectRatio = 2130968649;
        
        /**
         * 自定义标签属性ID
         */
        public static int customTag = 2130969120;
        
        /**
         * 初始化尺寸属性ID
         */
        public static int isInitSize = 2130969460;
        
        /**
         * 预加载占位符属性ID
         */
        public static int isPreLoadPlaceholder = 2130969465;
        
        /**
         * 使用初始化尺寸属性ID
         */
        public static int isUseInitSize = 2130969466;
        
        /**
         * 占位符布局属性ID
         */
        public static int placeholderLayout = 2130969914;
        
        /**
         * 私有构造函数，防止实例化
         */
        private attr() {}
    }
    
    /**
     * 尺寸资源引用类
     */
    public static final class dimen {
        /**
         * Banner广告位高度资源ID
         */
        public static int banner_height = 2131165267;
        
        /**
         * 1dp尺寸资源ID
         */
        public static int dp_1 = 2131165335;
        
        /**
         * 私有构造函数，防止实例化
         */
        private dimen() {}
    }
    
    /**
     * 可绘制资源引用类
     */
    public static final class drawable {
        /**
         * 跳过按钮形状资源ID
         */
        public static int abc_jump_shape = 2131230796;
        
        /**
         * 广告Banner关闭按钮图标资源ID
         */
        public static int ads_ic_banner_close = 2131230841;
        
        /**
         * 广告插屏关闭按钮图标资源ID
         */
        public static int ads_ic_interaction_close = 2131230842;
        
        /**
         * 私有构造函数，防止实例化
         */
        private drawable() {}
    }
    
    /**
     * ID资源引用类
     * 包含布局文件中视图元素的标识符
     */
    public static final class id {
        /**
         * 关闭文本视图ID
         */
        public static int closeText = 2131296592;
        
        /**
         * 引导线ID
         */
        public static int guideLine = 2131296874;
        
        /**
         * 应用图标ImageView的ID
         */
        public static int iv_app_icon = 2131296975;
        
        /**
         * Logo区域布局的ID
         */
        public static int ll_logo_area = 2131297080;
        
        /**
         * Logo区域视图的ID
         */
        public static int logo_area = 2131297112;
        
        /**
         * 启动页广告容器的ID
         */
        public static int splash_container = 2131297484;
        
        /**
         * 默认标签视图ID
         */
        public static int tagDefault = 2131297573;
        
        /**
         * 第8个标签视图ID
         */
        public static int tagEight = 2131297574;
        
        /**
         * 第5个标签视图ID
         */
        public static int tagFives = 2131297575;
        
        /**
         * 第4个标签视图ID
         */
        public static int tagFour = 2131297576;
        
        /**
         * 第9个标签视图ID
         */
        public static int tagNine = 2131297577;
        
        /**
         * 第1个标签视图ID
         */
        public static int tagOne = 2131297578;
        
        /**
         * 第7个标签视图ID
         */
        public static int tagSeven = 2131297579;
        
        /**
         * 第6个标签视图ID
         */
        public static int tagSix = 2131297580;
        
        /**
         * 第10个标签视图ID
         */
        public static int tagTen = 2131297581;
        
        /**
         * 第3个标签视图ID
         */
        public static int tagThree = 2131297582;
        
        /**
         * 第2个标签视图ID
         */
        public static int tagTwo = 2131297583;
        
        /**
         * 应用版权信息TextView的ID
         */
        public static int tv_app_copyright = 2131297694;
        
        /**
         * 应用名称TextView的ID
         */
        public static int tv_app_name = 2131297695;
        
        /**
         * 私有构造函数，防止实例化
         */
        private id() {}
    }
    
    /**
     * 布局资源引用类
     */
    public static final class layout {
        /**
         * 启动页广告片段布局资源ID
         */
        public static int fragment_splash_ads = 2131493024;
        
        /**
         * 私有构造函数，防止实例化
         */
        private layout() {}
    }
    
    /**
     * 字符串资源引用类
     */
    public static final class string {
        /**
         * 跳过按钮文字资源ID
         */
        public static int jump = 2131821662;
        
        /**
         * 私有构造函数，防止实例化
         */
        private string() {}
    }
    
    /**
     * 样式资源引用类
     * 包含styleable属性
     */
    public static final class styleable {
        /**
         * AdBannerView属性数组
         * 包含AdBannerView自定义View的所有可配置属性
         */
        public static int[] AdBannerView = { 2130968622, 2130968649, 2130969120, 2130969460, 2130969465, 2130969466, 2130969914 };
        
        /**
         * AdBannerView广告标签属性索引
         */
        public static int AdBannerView_adTag = 0;
        
        /**
         * AdBannerView宽高比属性索引
         */
        public static int AdBannerView_aspectRatio = 1;
        
        /**
         * AdBannerView自定义标签属性索引
         */
        public static int AdBannerView_customTag = 2;
        
        /**
         * AdBannerView初始化尺寸属性索引
         */
        public static int AdBannerView_isInitSize = 3;
        
        /**
         * AdBannerView预加载占位符属性索引
         */
        public static int AdBannerView_isPreLoadPlaceholder = 4;
        
        /**
         * AdBannerView使用初始化尺寸属性索引
         */
        public static int AdBannerView_isUseInitSize = 5;
        
        /**
         * AdBannerView占位符布局属性索引
         */
        public static int AdBannerView_placeholderLayout = 6;
        
        /**
         * 私有构造函数，防止实例化
         */
        private styleable() {}
    }
}
