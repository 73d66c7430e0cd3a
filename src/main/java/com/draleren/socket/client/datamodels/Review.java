package com.draleren.socket.client.datamodels;

/**
 * One question of the task review, built in code. choice1 holds the answer (digit text for the
 * rating rows), choice2 a second value where a row has one.
 */
public class Review {

    private String question;
    private int questionNo;
    private String choice1;
    private String choice2;

    public Review() {
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getQuestionNo() {
        return questionNo;
    }

    public void setQuestionNo(int questionNo) {
        this.questionNo = questionNo;
    }

    public String getChoice1() {
        return choice1;
    }

    public void setChoice1(String choice1) {
        this.choice1 = choice1;
    }

    public String getChoice2() {
        return choice2;
    }

    public void setChoice2(String choice2) {
        this.choice2 = choice2;
    }
}
