/*
 * Maps four texture flags to the integer codes 0, 1, 4 and 8; the non-zero codes are distinct
 * single bits.
 */
package unnamed;

public
enum FuAdmTextureFlag {

    FU_ADM_FLAG_COMMON_TEXTURE(0),
    FU_ADM_FLAG_EXTERNAL_OES_TEXTURE(1),
    FU_ADM_FLAG_NV21_TEXTURE(4),
    FU_ADM_FLAG_I420_TEXTURE(8);

    public final int type;

    FuAdmTextureFlag(int type) {
        this.type = type;
    }

    public final int getType() {
        return this.type;
    }

}
