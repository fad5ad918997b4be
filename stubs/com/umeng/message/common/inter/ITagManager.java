// Stand-in for the Umeng push SDK (com.umeng.message.common.inter.ITagManager): the result of a tag change.
package com.umeng.message.common.inter;

public interface ITagManager {
    class Result {
        public String status;
        public int remain;

        public Result(String status, int remain) {
            this.status = status;
            this.remain = remain;
        }
    }
}
