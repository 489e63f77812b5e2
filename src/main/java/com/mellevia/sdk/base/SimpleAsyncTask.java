package com.mellevia.sdk.base;

/**
 * 说明: 异步任务执行
 */
public abstract class SimpleAsyncTask<Result> {


    /**
     * 在doInBackground之前执行
     */
    public abstract void onPreExecute();


    /**
     * 后台执行耗时操作, 完成后在主线程回调
     */
    public void execute() {
        // Same cycle as AbstractAsyncTask, through ExeOperator and UIHandler.
        // Every execute() call reruns all three steps, and a null result is passed on unchanged.
        onPreExecute();
        ExeOperator.runOnThread(new Runnable() {//后台执行任务
            @Override
            public void run() {
                //执行耗时操作
                final Result result = doInBackground();

                /*在UI线程更新UI*/
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }

    /**
     * 执行耗时的任务
     */
    public abstract Result doInBackground();


    /**
     * 更新UI线程
     */
    public abstract void onPostExecute(Result result);

}
