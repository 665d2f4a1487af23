package unnamed;

public interface Pipeline {
    void release();

    void setConfig(@gfc ItemQueue itemQueue);

    void setListener2(@gfc ReshapeAllParamSnapshot reshapeAllParamSnapshot);

    void setRenderer(@gfc ReshapeParamSnapshot reshapeParamSnapshot);

    void start4();
}
