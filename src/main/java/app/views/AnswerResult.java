package app.views;

/**
 * One answered question of the practice game. The review list shows it in three lines:
 * getKorean gives the question as it was shown, getRomanization the correct answer and
 * getTranslation the answer chosen.
 */
public class AnswerResult {
    private boolean remembered;
    private boolean correct;
    private String correctAnswer;
    private String selectedAnswer;
    private String question = "";

    public AnswerResult(boolean remembered, boolean correct, String correctAnswer, String selectedAnswer) {
        this.remembered = remembered;
        this.correct = correct;
        this.correctAnswer = correctAnswer;
        this.selectedAnswer = selectedAnswer;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getKorean() {
        return question;
    }

    public String getRomanization() {
        return correctAnswer;
    }

    public String getTranslation() {
        return selectedAnswer;
    }

    public boolean isCorrect() {
        return correct;
    }
}
