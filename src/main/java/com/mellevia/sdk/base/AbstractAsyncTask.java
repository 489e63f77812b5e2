/*
 * Runs a task in three steps: onPreExecute on the caller's thread, doInBackground inside
 * ExeOperator.runOnThread, then onPostExecute with the result through UIHandler.post.
 */
package com.mellevia.sdk.base;

public abstract class AbstractAsyncTask<Result> {
    public abstract void onPreExecute();

    public void execute() {
        onPreExecute();
        ExeOperator.runOnThread(new Runnable() {
            @Override
            public void run() {
                // Final so the posted Runnable can capture it; a null result is handed to
                // onPostExecute as is.
                final Result result = AbstractAsyncTask.this.doInBackground();
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AbstractAsyncTask.this.onPostExecute(result);
                    }
                });
            }
        });
    }

    public abstract Result doInBackground();

    public abstract void onPostExecute(Result result);
}
