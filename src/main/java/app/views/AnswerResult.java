package app.views;

/**
 * One answered question of the practice game. The review list shows it in three lines: the
 * question as it was shown, the correct answer and the answer chosen.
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

    public String getQuestion() {
        return question;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public String getSelectedAnswer() {
        return selectedAnswer;
    }

    public boolean isCorrect() {
        return correct;
    }
}
